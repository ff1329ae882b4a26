/*
 * Shows a modal dialog listing admin rows (account, name, type), with a keyword search and add,
 * edit and delete buttons. loaddata fills both the table model and the data array. A single click
 * copies the clicked row's account from data into editonly, which edit and delete require. Add and
 * edit open MainAdminForm with this dialog, so the form can call loaddata after saving.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class MainAdmin extends JDialog{
	/**
	 * Handed to MainAdminForm from the listeners, where this would refer to the listener object.
	 */
	MainAdmin me = this;	
	int width = 550,height = 320;
	
	JTextField key;
	JButton search,add,edit,delete;
	JTable menueds;
	JScrollPane scrollTable;
	DefaultTableModel tablemodel;
	/**
	 * Rows from the last loaddata in table order, so a table row index is also an index into this
	 * array.
	 */
	String [][]data;
	/**
	 * Account of the clicked row; empty means no row is chosen, and loaddata resets it.
	 */
	String editonly = "";
	
	public MainAdmin(){
		
		
		setTitle("员工管理");
		setModal(true);        
        setSize(width, height);
        setLocationRelativeTo(null);
        setResizable(false);
        setLayout(null);
		
		
		JPanel panelTop = new JPanel(null);//头部
		
		JLabel searchlabel = new JLabel("账号/姓名：");		
		panelTop.add(searchlabel);		
		searchlabel.setBounds(3, 3, 80, 30);
		
		key = new JTextField(12);
		panelTop.add(key);
		
		search = new JButton("搜索");
		panelTop.add(search);
		
		
		
		add = new JButton("添加");
		panelTop.add(add);
		
		edit = new JButton("修改");
		panelTop.add(edit);
		
		delete = new JButton("删除");
		panelTop.add(delete);
		
		
		
		
		
		panelTop.setBounds(0, 0, width, 35);
		key.setBounds(66, 3, 100, 30);
		search.setBounds(167, 3, 60, 30);
		
		
		// Placed from the right edge: x = 330, 393 and 463 for the 550 width.
		add.setBounds(width-15-120-85, 3, 60, 30);
		edit.setBounds(width-12-60-85, 3, 60, 30);
		delete.setBounds(width-12-75, 3, 75, 30);
		getContentPane().add(panelTop);
		
		
		
		
		
		
		tablemodel = new DefaultTableModel();
		tablemodel.addColumn("账号");
		tablemodel.addColumn("姓名");
		tablemodel.addColumn("分类");
		
		// Only the model is needed here, so rows can be loaded before the JTable exists.
		loaddata();
		
		
		
		menueds = new JTable(tablemodel){
            public boolean isCellEditable(int rowindex, int columnindex) {
            //不可编辑
            	return false;
            }
        };
       
        menueds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //单行选定
        
        menueds.setFont(new Font("SansSerif",Font.PLAIN,14));
        menueds.setRowHeight(20);
        JTableHeader tableHeader = menueds.getTableHeader();
        Dimension headerSize = tableHeader.getPreferredSize();
        headerSize.setSize(headerSize.getWidth(), 20);
        tableHeader.setPreferredSize(headerSize);
        
        menueds.getColumnModel().getColumn(0).setPreferredWidth(100);//设置列宽
        menueds.getColumnModel().getColumn(1).setPreferredWidth(100);
        
        
        
        menueds.addMouseListener(new MouseAdapter(){
			 public void mouseClicked(MouseEvent e) {
				 if (e.getClickCount() == 1) {
					 int selectedRow = menueds.getSelectedRow();
					 if(selectedRow >= 0){
						 editonly = data[selectedRow][0];
					 }
				 }
			 }
		 });
        
        
		
        scrollTable = new JScrollPane(menueds);
       
        // Only the location is set here; the size is set in windowOpened, once the content pane
        // has its real height.
        scrollTable.setLocation(3,45);     
        
        
		getContentPane().add(scrollTable);	
		
		
		
		
		
		
		addWindowListener(new WindowAdapter() {
			 public void windowOpened(WindowEvent e) {
				 int jfh = getContentPane().getHeight();
				 scrollTable.setSize(width - 11,jfh - 47);
			 }
		});
		
		
		
		search.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	loaddata();			   
            }
        });
		
		add.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	new MainAdminForm("",me);
            }
        });
		
		
		edit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	if(editonly.equals("")){
            		GB.alert("请选择一行数据");
            	}else{
            		new MainAdminForm(editonly,me);
            	}		   
            }
        });
		
		
		delete.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	if(editonly.equals("")){
            		GB.alert("请选择一行数据");
            	}else{
            		
            		// Deletion goes ahead only when GB.alert returns 2.
            		if(GB.alert("提示","确定要删除＂"+editonly+"＂吗？") == 2){
            			
            			String where = "name='"+editonly+"'";
            			
            			Db db = new Db();
            			String []fields = {"system"};
            			String[][] found = db.select("admin",fields,where);
            			if(found == null){
            				GB.alert(db.error);
            				return;
            			}
            			if(found.length < 1){
            				GB.alert("找不到数据");
            			}else{
            				// Rows whose system column is "1" are refused; any other value can be
            				// deleted.
            				if(found[0][0].equals("1")){
            					GB.alert("系统创建的账号不能删除");
            				}else{
            					// Any result other than "ok" is shown as is. On "ok" the list is
            					// reloaded, which also clears editonly.
            					String err = db.delete("admin","name='"+editonly+"'");
            					if(err.equals("ok")){
            						GB.alert("删除成功");
            						loaddata();
            					}else{
            						GB.alert(err);
            					}
            				}
            				
            			}            			
            			
            			
            			
            		}
            		
            		
            	}	
            	
            	
            }
        });
		
		
		
		
		// The dialog is modal, so this call does not return until it is closed.
		setVisible(true);   
	}
	
	
	
	/**
	 * Reloads the table, newest time first. An empty keyword lists every row with a non-empty
	 * name; otherwise the name or nickname must contain the keyword. A keyword for which
	 * GB.sqlfilter is true is refused, and the table is left as it was.
	 */
	public void loaddata(){
		    String name = key.getText().trim();
			
			if(GB.sqlfilter(name)){
				GB.alert("搜索关键词不能有特殊字符");
				return;
			}
			
			String where = "name<>'' order by `time` desc";
			if(name.length() > 0){
				where = "(name LIKE '%"+name+"%' or nickname LIKE '%"+name+"%') order by `time` desc";
			}
						
			
			Db db = new Db();
			String[] fields = {"name","nickname","type"};
			data = db.select("admin",fields,where);
			
			// The table is cleared and editonly reset before the null check, so a select that
			// returns null leaves an empty table and no selection.
			tablemodel.getDataVector().clear();
			tablemodel.fireTableDataChanged();
			editonly = "";
			   
			
			if(data == null){
				GB.alert(db.error);
				return;
			}
			
			
			for(int i = 0;i < data.length;i++){	
				// Any type other than "店长" is shown as "员工", and this overwrites the value in data
				// as well.
				data[i][2] = data[i][2].equals("店长") ? "店长" : "员工";
				tablemodel.addRow(data[i]);
			}
	}

}
