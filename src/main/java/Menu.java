/*
 * Top-level menu that takes its text from name and sets a mnemonic only when vk is positive. It
 * joins the given bar when one is passed and clears its arrow and icon properties.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class Menu extends JMenu{
	String type;
	public Menu(String name,JMenuBar bar,int vk){
		type=name;
		this.setText(name);
		if(vk>0){
			this.setMnemonic(vk);
		}
		this.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(type=="我的信息"){
					
				}
			 }
        });
		if(bar!=null){
			bar.add(this);
		}
		this.putClientProperty("JMenu.arrow", null);
		this.putClientProperty("JMenu.ArrowIcon", null);
		this.setIcon(null);
	}
}
