/*
 * Records a security question and answer for the logged-in account. The confirm handler rejects
 * the placeholder choice, an empty answer and any answer GB.sqlfilter flags. It then writes the
 * question text and the MD5 of the answer to the admin row of GB.LoginName.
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

public class MainMyQa  extends JDialog {
	
	JComboBox ctype;
	JTextField tok;
	
	/**
	 * Set in the field initializer so the anonymous listener can hide this dialog.
	 */
	MainMyQa me = this;
	
	public MainMyQa(String title) {
		
		setTitle(title);
		setModal(true);
		setSize(300, 150);
		setLocationRelativeTo(null);
		setResizable(false);
		JLabel ltype = new JLabel("问题分类：");
		JLabel lok = new JLabel("问题答案：");
		//问题分类
		String[] questions = { "请选择", "我的生日", "我的班别", "我的奖品"};
		ctype = new JComboBox(questions);
		Dimension size = new Dimension(170,30);
		ctype.setPreferredSize(size);
		//答案
		tok = new JTextField(15);
		//确定
		JButton bnext = new JButton("确定");
		//面板
		JPanel panel = new JPanel();
		panel.add(ltype);
		panel.add(ctype);
		panel.add(lok);
		panel.add(tok);
		panel.add(bnext);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
		getContentPane().add(panel);
		//事件
		bnext.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				String type = (String)ctype.getSelectedItem();
				String ok = tok.getText().trim();
				// Index 0 is a placeholder, so choosing it is refused.
				if(type.equals("请选择")){
					GB.alert("请选择问题类型");
					return;
				}
				if(ok.equals("")){
					GB.alert("请输入问题答案");
					return;
				}
				if(GB.sqlfilter(ok)){
					GB.alert("密码答案不能有特殊字符");
					return;
				}
				Db db = new Db();
				String[] fields = {"pwdProblemType","pwdProblem"};
				// Only the hash of the answer is stored, not its text; the question is saved as
				// its display string.
				String[] values = {type,GB.md5(ok)};
				String error = db.update("admin", fields, values, "name='"+GB.LoginName+"'");
				if(!error.equals("ok")){
					GB.alert(error);
				}else{
					GB.alert("更改成功");
					// Hiding the modal dialog lets the blocking setVisible call in the constructor
					// return.
					me.setVisible(false);
				}
			}
		});
		setVisible(true);
		
	}
}
