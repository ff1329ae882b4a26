/*
 * Modal dialog that adds or edits one row of the cookbooktype table. When edits is non-empty it
 * loads that row's name and order into the fields, keyed by the only column. The button handler
 * checks the name's length and characters, checks that no other row has the same name, and checks
 * the sort order. It then updates the row or inserts a new one, and on success hides itself and
 * calls loaddata on the MainCookbookType it was given.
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

public class MainCookbookTypeForm extends JDialog {

	JTextField tname;
	JTextField torder;
	/**
	 * Kept so the anonymous button listener can hide the dialog.
	 */
	JDialog me=this;
	/**
	 * Value of the only column of the row being edited; an empty string means add mode.
	 */
	String edit;
	MainCookbookType mcookbooktype;

	public MainCookbookTypeForm(String edits,MainCookbookType mcookbooktypes) {

		edit=edits;mcookbooktype=mcookbooktypes;
		
		if(edit.length()>0){
			setTitle("修改食谱分类");
		}else{
			setTitle("添加食谱分类");
		}
		
		setModal(true); // 设置对话框为模态
		setSize(300, 150); // 设置窗口大小
		setLocationRelativeTo(null); // 设置窗口居中显示
		setResizable(false);// 窗体大小不可调整

		JLabel lname=new JLabel("分类名称：");
		JLabel lorder=new JLabel("分类排序：");
		
		tname = new JTextField(15); // 创建文本框
		torder = new JTextField(15); // 创建文本框
		
		if(edit.length()>0){
			Db db = new Db();
	        String[] fields = { "name", "order"};
	        // Columns come back in the order of fields, so [0][0] is the name and [0][1] is the
	        // sort order; null signals an error whose text is in db.error.
	        String[][] data = db.select("cookbooktype",fields,"only='"+edit+"'");
	        if (data == null) {// 检测是否出错
	            // Returning here leaves the dialog without its panel and never calls setVisible.
	            GB.alert(db.error);return ;
	        }
	        if (data.length >= 1) {
	        	tname.setText(data[0][0]);
	        	torder.setText(data[0][1]);
	        }
	    }
		
		JButton bnext = new JButton("添加"); // 创建按钮
		if(edit.length()>0){bnext.setText("修改");}
		bnext.setPreferredSize(new Dimension(100, 30));

		// 创建面板并添加标签和文本框
		JPanel panel = new JPanel();
		panel.add(lname);
		panel.add(tname);
		panel.add(lorder);
		panel.add(torder);
		panel.add(bnext);
		// 设置面板布局（居中）
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));

		// 将面板添加到对话框中
		getContentPane().add(panel);

		
		bnext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				
				String name = tname.getText().trim();
				String order = torder.getText().trim();
				
				// Counts characters after trimming: a blank name or one of 21 characters is
				// rejected.
				if (name.length() < 1||name.length() > 20) {
					GB.alert("分类名称由1-10个字符组成");
					return;
				}
				
				if(GB.sqlfilter(name)){GB.alert("分类名称不能有特殊字符");return;}

				Db db = new Db();
				//判断分类名
		        String[] fields = { "name"};
		        // Excluding the edited row lets an edit keep its own name unchanged without being
		        // reported as a duplicate.
		        String[][] data = db.select("cookbooktype",fields,"name='"+name+"' and only<>'"+edit+"'");
		        if (data == null) {// 检测是否出错
		            GB.alert(db.error);return;
		        }else if (data.length >= 1) {
		           GB.alert("分类名称已存在");return;
		        }
		        
		        // Checked after the name lookup, so a duplicate name is reported before a bad
		        // order value.
		        if(!GB.matchs("[0-9]+",order)){
					GB.alert("排序必需是数字，大的排前面");
					return;
				}
		        
		        if(edit.length()>0){
		        	
		        	String[] fields2 = { "name", "order"};
		        	String[] values2 = { name, order};
		        	String updateok = db.update("cookbooktype",fields2, values2,"only='"+edit+"'");
					if (updateok.equals("ok")) {
						GB.alert("修改成功");
						// Hiding the modal dialog lets the blocked constructor return before the
						// parent list reloads.
						me.setVisible(false);
						mcookbooktype.loaddata();
					}else{
						GB.alert(updateok);
					}
		        }else{
		        	
		        	//生成编号并判断是否存在
		            String only=String.valueOf(GB.times());
		            // The new key comes from GB.times(), so two inserts landing on the same value
		            // would collide; the lookup aborts instead of writing a duplicate key.
		            data = db.select("cookbooktype",new String[]{"only"},"only='"+only+"'");
		            if (data == null) {// 检测是否出错
		                GB.alert(db.error);return;
		            }
		            if (data.length >= 1) {
		            	GB.alert("编号已存在，请重新提交!");return;
		            }
		        	
		        	String[] fields2 = { "name", "order", "only", "time","admin","adminnickname"};
		            
		            String[] values2 = { name, order, only, String.valueOf(GB.time()),GB.LoginName,GB.LoginNickname};
		            
					String insertok = db.insert("cookbooktype", fields2, values2);
					
					if (insertok.equals("ok")) {
						GB.alert("添加成功");
						me.setVisible(false);
						mcookbooktype.loaddata();
					}else{
						GB.alert(insertok);
					}
		        }
			}
		});

		// Because the dialog is modal, this call blocks until the dialog is hidden.
		setVisible(true); // 显示对话框
	}
}
