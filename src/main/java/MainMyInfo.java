/*
 * Shows the logged-in account's details from the admin table and lets the user change their own
 * name or open the password and security-question dialogs. The row is read once in the
 * constructor. The name edit writes back to that row and to GB.LoginNickname. The two lower
 * buttons open RestPasswordSet and MainMyQa as separate dialogs.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MainMyInfo  extends JDialog{
	
	MainMyInfo me;
	
	int width = 220;//客户端宽度
	int height = 250;//客户端高度
	JButton butpassword;
	JTextField UNick; 
	
	public MainMyInfo() {
		me = this;
		setTitle("我的信息");
		setModal(true);
		setSize(width, height);
		setLocationRelativeTo(null);
		setResizable(false);
		setLayout(null);
		Db db = new Db();
		String[] fields = {"name","type","time","login","logintime","nickname"};
		// A null result is a query error and an empty one means no account row; both return before
		// setVisible, so the dialog is never shown.
		String[][] data = db.select("admin", fields, "name='"+GB.LoginName+"'");
		if(data == null){
			GB.alert("找不到数据");
			return ;
		}else if(data.length < 1){
			GB.alert("找不到这条数据");
			return ;
		}
		// Rows are placed by hand under the null layout at y = h*k+3, e.g. the sixth row (k=5)
		// sits at y=128.
		int h = 25;
		JLabel l1 = new JLabel("　　账号：");
		l1.setBounds(3, 3, 70, h);
		getContentPane().add(l1);
		
		JLabel l2 = new JLabel("　　类别：");
		l2.setBounds(3, h+3, 70, h);
		getContentPane().add(l2);
		
		JLabel l3 = new JLabel("开通时间：");
		l3.setBounds(3, h*2+3, 70, h);
		getContentPane().add(l3);
		
		JLabel l4 = new JLabel("登录次数：");
		l4.setBounds(3, h*3+3, 70, h);
		getContentPane().add(l4);
		
		JLabel l5 = new JLabel("登录时间：");
		l5.setBounds(3, h*4+3, 70, h);
		getContentPane().add(l5);
		
		JLabel l6 = new JLabel("我的名称：");
		l6.setBounds(3, h*5+3, 70, h);
		getContentPane().add(l6);
		
		JLabel l11 = new JLabel(data[0][0]);
		l11.setBounds(73, 3, 150, h);
		l11.setForeground(Color.GRAY);
		getContentPane().add(l11);
		
		// Only the exact type "店长" is shown as is; any other value shows "员工".
		JLabel l12 = new JLabel(data[0][1].equals("店长") ? "店长" : "员工");
		l12.setBounds(73, h+3, width - 6, h);
		l12.setForeground(Color.DARK_GRAY);
		getContentPane().add(l12);
		
		// The stored times must be numeric strings, or Long.parseLong throws NumberFormatException
		// before the dialog appears.
		JLabel l13 = new JLabel(GB.TimeToString(Long.parseLong(data[0][2])));
		l13.setBounds(73, h*2+3, width - 6, h);
		l13.setForeground(Color.GRAY);
		getContentPane().add(l13);
		
		JLabel l14 = new JLabel(data[0][3] + "次");
		l14.setBounds(73, h*3+3, width - 6, h);
		l14.setForeground(Color.GRAY);
		getContentPane().add(l14);
		
		JLabel l15 = new JLabel(GB.TimeToString(Long.parseLong(data[0][4])));
		l15.setBounds(73, h*4+3, width - 6, h);
		l15.setForeground(Color.GRAY);
		getContentPane().add(l15);
		
		UNick = new JTextField(data[0][5]);
		UNick.setBounds(73,h*5+3,70,h);
		getContentPane().add(UNick);
		
		JButton butunick = new JButton("修改");
		butunick.setBounds(146,h*5+3,60,h);
		getContentPane().add(butunick);
		butunick.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				String un = UNick.getText().trim();
				if(un.equals("")){
					GB.alert("请输入姓名");
					return;
				}else if(GB.sqlfilter(un)){
					GB.alert("姓名不能带有特殊字符");
					return;
				}
				Db db = new Db();
				String[] fields = {"nickname"};
				String[] values = {un};
				String error = db.update("admin", fields, values, "name='"+GB.LoginName+"'");
				if(error.equals("ok")){
					// Keeping GB.LoginNickname in step matters because the payment dialog writes
					// it into paid order rows.
					GB.LoginNickname = un;
					GB.alert("修改成功");
				}else{
					GB.alert(error);
				}
			}
		});
		
		butpassword = new JButton("修改密码");
		// The buttons sit on row 7, leaving row 6 blank; with width 220 each is 94 wide, the first
		// at x=10 and the second at x=220-94-15=111.
		butpassword.setBounds(10, h*7+3, width/2-10-6, h);
		getContentPane().add(butpassword);
		butpassword.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				// The target name is set to the current login before RestPasswordSet is
				// constructed.
				GB.RestPasswordName = GB.LoginName;
				new RestPasswordSet();
			}
		});
		
		JButton butqa = new JButton("密码问答");
		butqa.setBounds(width-(width/2-16)-15, h*7+3, width/2-16, h);
		getContentPane().add(butqa);
		butqa.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				new MainMyQa("设置密码问答");
			}
		});
		
		setVisible(true);
		
	}
}
