/*
 * Menu item whose label is also its command. A click compares the label with fixed texts and then
 * opens the matching management window, the help folder or the about box, or exits the program.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;

public class MenuItem extends JMenuItem{
	String type;
	Main main;
	/**
	 * pmain is passed on to the windows that need the main frame, and it is disposed before exit.
	 */
	public MenuItem(String name,JMenuItem bar,int vk,Main pmain){
		main=pmain;
		type=name;
		this.setText(name);
		if(vk>0){
			this.setMnemonic(vk);
		}
		this.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(type.equals("退出")){
					main.dispose();
					System.exit(0);
					return;
				}
				if(type.equals("我的信息")){
					new MainMyInfo();
				}
				if(type.equals("订单管理")){
					new MainOrder();
				}
				if(type.equals("会员管理")){
					new MainUser(main);
				}
				if(type.equals("员工管理")){
					new MainAdmin();
				}
				if(type.equals("食谱分类")){
					new MainCookbookType();
				}
				if(type.equals("食谱管理")){
					new MainCookbook();
				}
				if(type.equals("场地管理")){
					new MainArea(main);
				}
				if(type.equals("系统设置")){
					new MainSystem();
				}
				if(type.equals("使用说明")){
					// Help lives in a help folder under GB.CurrentPath. A CheckPath result of 0 is
					// treated as not found.
					String path=GB.CurrentPath+File.separator+"help";
        			int se=CF.CheckPath(path);
        			if(se==0){
        				GB.alert("找不到帮助目录");
        				return;
        			}
        			CF.OpenPath(path);
        			
				}
				if(type.equals("关于软件")){
					String msg="名称：汇客收费系统\n";
					msg+="版本：1.0.0\n";
					// The about box includes the usage state text returned by
					// Registry.VersionState.
					String se=Registry.VersionState();
					msg+="状态："+se;
					GB.alert(msg);
					return;
				}
			 }
        });
		if(bar!=null){
			bar.add(this);
		}
		this.putClientProperty("JMenu.arrow", null);
		this.putClientProperty("JMenu.ArrowIcon", null);
		this.setIcon(null);
		
		// A fixed 80 by 25 preferred size gives every item the same size.
		Dimension size=new Dimension(80,25);
		this.setPreferredSize(size);
	}
}
