/*
 * Shows a modal form that adds an admin row when edits is empty and otherwise edits the row whose
 * name equals edits. In edit mode the account, name and type are read back into the fields. The
 * password field starts empty and must be filled, so every save writes a new GB.md5 password
 * value. The button validates the input, checks that the account is not taken, then updates or
 * inserts. On "ok" it hides the form and calls madmin.loaddata so the list shows the change.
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class MainAdminForm extends JDialog{	
	JTextField tname,tnickname;
	JPasswordField tpassword;
	JDialog me = this;
	/**
	 * Account being edited, or empty when adding; also excludes the edited row from the duplicate
	 * check.
	 */
	String edit;
	MainAdmin madmin;
	JComboBox cstype;
	
	public MainAdminForm(String edits,MainAdmin madmins){		
		edit = edits;
		madmin = madmins;
		
		if(edit.length() > 0){
			setTitle("修改员工");
		}else{
			setTitle("添加员工");
		}	
		setModal(true);
        setSize(300, 220);
        setLocationRelativeTo(null);
        setResizable(false);
		
		
        JLabel lsctype = new JLabel("员工分类：");
		JLabel lname = new JLabel("员工账号：");
		JLabel lnickname = new JLabel("员工姓名：");
		JLabel lpassword = new JLabel("登录密码：");
		
		tname = new JTextField(15);
		tnickname = new JTextField(15);		
		tpassword = new JPasswordField(15);
		
		
		
		String[] types = {"请选择","员工","店长"};
	    cstype = new JComboBox(types);
	    Dimension size = new Dimension(170,30);
	    cstype.setPreferredSize(size);
		
		
		
		if(edit.length() > 0){
			Db db = new Db();
			String[] fields = {"name","nickname","type"};
			String[][] data = db.select("admin",fields,"name='"+edit+"'");
			if (data == null) {
				GB.alert(db.error);
				// Returning here skips building the panel and setVisible, so the form is never
				// shown.
				return;
			}else{
				if(data.length >= 1){
					tname.setText(data[0][0]);
					tnickname.setText(data[0][1]);
					
					// Indices 1 and 2 match the order in types. Any other stored type leaves "请选择"
					// selected, which saving then rejects.
					if(data[0][2].equals("员工"))cstype.setSelectedIndex(1);
					if(data[0][2].equals("店长"))cstype.setSelectedIndex(2);
					
				}
			}
		}
		
				
		
		JButton bnext = new JButton("添加");
		if(edit.length() > 0){
			bnext.setText("修改");
		}
		bnext.setPreferredSize(new Dimension(100,30)); 
		
		JPanel panel = new JPanel();
		
		panel.add(lsctype);
		panel.add(cstype);
		
		panel.add(lname);
		panel.add(tname);
		
		panel.add(lnickname);
		panel.add(tnickname);
		
		panel.add(lpassword);
		panel.add(tpassword);
		
		panel.add(bnext);			
		// Centred rows with 20-pixel horizontal and 10-pixel vertical gaps.
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));  
		
		
		
		
		
		getContentPane().add(panel);
		
		
		
		
		
		bnext.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	
            	String name = tname.getText().trim();
            	String nickname = tnickname.getText().trim();            	
            	String stype = (String) cstype.getSelectedItem();
            	String password =  String.valueOf(tpassword.getPassword());
            	
            	
            	if(stype.equals("请选择")){
            		GB.alert("请选择员工分类");
            		return;
            	}
            	
            	// Accepts 1 to 20 characters after trimming.
            	if(name.length() < 1 || name.length() > 20){
            		GB.alert("员工账号由6-12个字符组成");
            		return;
            	}
            	
            	if(GB.sqlfilter(name)){
            		GB.alert("员工账号不能有特殊字符");
    				return;
    			}
            	
            	if(nickname.length() < 1){
            		GB.alert("员工姓名不能为空");
            		return;
            	}
            	
            	if(GB.sqlfilter(nickname)){
            		GB.alert("员工姓名不能有特殊字符");
    				return;
    			}
            	            	
            	
            	// Length is counted on the untrimmed password, 6 to 18 characters.
            	if(password.length() < 6 || password.length() > 18){
            		GB.alert("密码由6-18个字符组成");
            		return;
            	}
            	
            	Db db = new Db();
            	
            	String []fields;
            	
            	String[][] data;
            	
            	
            	fields = new String[]{"name"};
            	// When editing, the row's own account is excluded, so saving without renaming
            	// passes. When adding, edit is empty and only blank names are excluded.
            	data = db.select("admin",fields,"name='"+name+"' and name<>'"+edit+"'");
            	if (data == null) {
					GB.alert(db.error);
					return;
				}
            	if(data.length >= 1){
            		GB.alert("员工账号已存在");
            		return;
            	}
            	
            	
            	
            	
            	
            	if(edit.length() > 0){
            		
            		fields = new String[]{"name","nickname","type","password"};
                	String[] values = new String[]{name,nickname,stype,GB.md5(password)};
                	
                	// The where clause uses the old account, so the update can also rename the
                	// row.
                	String updateok = db.update("admin", fields, values, "name='"+edit+"'");
                	
                	if(updateok.equals("ok")){
                		GB.alert("修改成功");
                		me.setVisible(false);
                		madmin.loaddata();
                	}else{
                		GB.alert(updateok); 
                	}
            		
            	}else{
                	
            		//插入数据
            		
            		
                	fields = new String[]{"name"};
                	// Repeats the account check without the exclusion for the insert path.
                	data = db.select("admin",fields,"name='"+name+"'");
                	if (data == null) {
    					GB.alert(db.error);
    					return;
    				}
                	if(data.length >= 1){
                		GB.alert("账号已存在!");
                		return;
                	}
                	
            		
            		
                	fields = new String[]{"name","nickname","type","time","password","admin","adminnickname"};
                	// time is GB.time() as text, and the current GB.LoginName and GB.LoginNickname
                	// are stored in admin and adminnickname.
                	String[] values = new String[]{name,nickname,stype,String.valueOf(GB.time()),GB.md5(password),GB.LoginName,GB.LoginNickname};                	
                	String insertok = db.insert("admin", fields, values);
                	
                	
                	if(insertok.equals("ok")){
                		GB.alert("添加成功");
                		me.setVisible(false);
                		madmin.loaddata();
                	}else{
                		GB.alert(insertok); 
                	}
            		
            		
                	
                	
                	
            	}
            	

		    }
		});	       
		
		
		
		
        
		
		// Modal, so the constructor waits here until the form is hidden or closed.
		setVisible(true);
	}
}
