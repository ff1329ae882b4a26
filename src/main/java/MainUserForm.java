/*
 * Modal dialog that adds a member row to the users table or, when given a non-empty key, edits the
 * row whose only column equals it. The constructor preloads the stored card number and phone. The
 * button handler validates the input, checks uniqueness against other rows, then updates or
 * inserts and asks the owning MainUser to reload its list. Phones are stored encoded with
 * Base64.en followed by GB.abswap, and are read back in reverse order.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MainUserForm extends JDialog{
	
	JTextField tname;
	JTextField tphone;
	JDialog me=this;
	/**
	 * Key of the row being edited. An empty string means add mode, which also sets the title and
	 * button text.
	 */
	String edit;
	MainUser muser;
	public MainUserForm(String edits,MainUser musers){
		this.edit=edits;
		this.muser=musers;
		if(edit.length()>0){
			this.setTitle("修改会员");
		}else{
			this.setTitle("添加会员");
		}
		this.setModal(true);
		this.setSize(300, 150);
		this.setLocationRelativeTo(null);
		this.setResizable(false);
		
		
		JLabel lname=new JLabel("会员卡号：");
		JLabel lphone=new JLabel("手机号码：");
		tname=new JTextField(15);
		tphone=new JTextField(15);
		
		if(edit.length()>0){
			Db db=new Db();
			String[] fields={"name","phone"};
			String where="only='"+edit+"'";
			String[][] data=db.select("users", fields, where);
			if(data==null){
				GB.alert(db.error);
				// A failed query returns before the dialog is laid out or shown.
				return;
			}
			if(data.length>=1){
				tname.setText(data[0][0]);
				String p=GB.abswap(data[0][1]);
				p=Base64.de(p);
				tphone.setText(p);
			}
		}
		JButton bnext=new JButton("添加");
		if(edit.length()>0){
			bnext.setText("修改");
		}
		Dimension cas=new Dimension(100, 30);
		bnext.setPreferredSize(cas);
		JPanel panel=new JPanel();
		panel.add(lname);
		panel.add(tname);
		panel.add(lphone);
		panel.add(tphone);
		panel.add(bnext);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER,20,10));
		this.getContentPane().add(panel);
		
		bnext.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name=tname.getText().trim();
				String phone=tphone.getText().trim();
				if(!(name.length()>=1 && name.length()<=20)){
					GB.alert("会员卡号由1-20个字符组成");
					return;
				}
				if(GB.sqlfilter(name)){
					GB.alert("会员卡号不能有特殊字符");
					return;
				}
				if(GB.matchs("[0-9]+", name)){
					GB.alert("会员卡号不能全是数字");
					return;
				}
				
				Db db=new Db();
				String[] fields={"name"};
				// Excludes the edited row, so keeping its own card number passes. In add mode edit
				// is empty, so only rows with an empty key are excluded.
				String where="name='"+name+"' and only<>'"+edit+"'";
				String[][] data=db.select("users", fields, where);
				if(data==null){
					GB.alert(db.error);
					return;
				}
				if(data.length>=1){
					GB.alert("会员卡号已存在");
					return;
				}
				
				if(phone.length()>0){
					if(!GB.matchs("[0-9]{11}",phone)){
						GB.alert("手机号码不正确");
						return;
					}
					// The duplicate check compares encoded values, so this encoding must match the
					// stored form.
					String p=Base64.en(phone);
					p=GB.abswap(p);
					fields=new String[]{"phone"};
					where="phone='"+p+"' and only<>'"+edit+"'";
					data=db.select("users", fields, where);
					if(data==null){
						GB.alert(db.error);
						return;
					}
					if(data.length>0){
						GB.alert("手机号已存在");
						return;
					}
				}
				
				// Encoded even when empty, so a blank phone is stored as the encoding of an empty
				// string.
				String p=Base64.en(phone);
				p=GB.abswap(p);
				
				if(edit.length()>0){
					fields=new String[]{"name","phone"};
					String values[]=new String[]{name,p};
					where="only='"+edit+"'";
					String updateok=db.update("users", fields, values, where);
					if(updateok.equals("ok")){
						GB.alert("修改成功");
						me.setVisible(false);
						muser.loaddata();
					}else{
						GB.alert(updateok);
					}
					return;
				}
				
				// The new key comes from GB.times(). If it already exists, the user is asked to
				// submit again and nothing is retried automatically.
				String only=String.valueOf(GB.times());
				fields=new String[]{"only"};
				where="only='"+only+"'";
				data=db.select("users", fields, where);
				if(data==null){
					GB.alert(db.error);
					return;
				}
				if(data.length>=1){
					GB.alert("编号已存在，请重新提交!");
					return;
				}
					
				fields=new String[]{"name","phone","only","time","admin","adminnickname"};
				String values[]=new String[]{name,p,only,String.valueOf(GB.time()),GB.LoginName,GB.LoginNickname};
				String insertok=db.insert("users", fields, values);
				if(insertok.equals("ok")){
					GB.alert("添加成功");
					me.setVisible(false);
					muser.loaddata();
				}else{
					GB.alert(insertok);
				}
			}
		});
		// Because the dialog is modal, this call blocks until the dialog is hidden, so the
		// listener must already be attached.
		this.setVisible(true);
	}
}
