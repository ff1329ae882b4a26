/*
 * Password recovery dialog that finds the admin account by name. It requires the chosen question
 * type to equal the stored one and the MD5 of the answer to equal the stored value. It then
 * records the name in GB.RestPasswordName and opens RestPasswordSet. The constructor builds the
 * dialog but does not show it, so the caller must make it visible.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RestPassword extends JDialog{
	
	JTextField tname;
	JComboBox ctype;
	JTextField tok;
	JDialog me=this;
	
	public RestPassword(){
		this.setTitle("找回密码");
		this.setModal(true);
		this.setSize(300, 200);
		this.setLocationRelativeTo(null);
		this.setResizable(false);
		
		JLabel lname=new JLabel("登录账号：");
		JLabel ltype=new JLabel("问题分类：");
		JLabel lok=new JLabel("问题答案：");
		tname=new JTextField(15);
		// The first entry is a placeholder, and the handler rejects it.
		String[] questions={"请选择","我的生日","我的班别","我的奖品"};
		ctype=new JComboBox(questions);
		Dimension size=new Dimension(170, 30);
		ctype.setPreferredSize(size);
		tok=new JTextField(15);
		JButton bnext=new JButton("下一步");
		
		JPanel panel=new JPanel();
		panel.add(lname);
		panel.add(tname);
		panel.add(ltype);
		panel.add(ctype);
		panel.add(lok);
		panel.add(tok);
		panel.add(bnext);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER,20,10));
		this.getContentPane().add(panel);
		
		bnext.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name=tname.getText().trim();
				String type=(String)ctype.getSelectedItem();
				String ok=tok.getText().trim();
				if(name.equals("")){
					GB.alert("请输入登录账号");
					return;
				}
				if(GB.sqlfilter(name)){
					GB.alert("登录账号不正确");
					return;
				}
				Db db=new Db();
				String[] fields={"pwdProblemType","pwdProblem"};
				String where="name='"+name+"'";
				String[][] data=db.select("admin", fields, where);
				if(data==null){
					GB.alert(db.error);
					return;
				}
				// The account is looked up before the question is checked, so an unknown name is
				// reported first.
				if(data.length<1){
					GB.alert("找不到账号");
					return;
				}
				if(type.equals("请选择")){
					GB.alert("请选择问题分类");
					return;
				}
				if(!data[0][0].equals(type)){
					GB.alert("问题分类不正确");
					return;
				}
				if(ok.equals("")){
					GB.alert("请输入答案");
					return;
				}
				// The stored answer is compared with the MD5 of the trimmed input.
				if(!data[0][1].equals(GB.md5(ok))){
					GB.alert("问题答案不正确");
					return;
				}
				// The name is left in shared static state before the next dialog is created, and
				// this dialog is hidden first.
				GB.RestPasswordName=name;
				me.setVisible(false);
				new RestPasswordSet();
			}
       });
	}
}
