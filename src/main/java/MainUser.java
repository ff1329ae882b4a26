/*
 * Shows a modal member list that searches the users table by the name column (labelled as card
 * number) or by phone. It lists the matches newest first, opens MainUserForm to add or edit, and
 * deletes the selected member. loaddata fills both the table model and the data array. The row
 * index of a click maps straight back into data to put the member's only key into editonly. Edit
 * and delete act on editonly, which loaddata clears on each reload, so an action needs a fresh
 * selection after every search or delete.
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

public class MainUser extends JDialog {

	MainUser me;
	int width=550;
	int height=320;

	JTextField key;
	JButton search,add,edit,delete;
	JTable menueds;
	JScrollPane scrollTable;
	DefaultTableModel tablemodel;
	String data[][];
	/**
	 * Key of the last clicked member, or "" when nothing has been clicked since the last load;
	 * edit and delete refuse to act on "".
	 */
	String editonly="";

	Main main;

	public MainUser(Main pmain) {
		main=pmain;
		me=this;
		setTitle("会员管理");
		setModal(true);
		setSize(width,height);
		setLocationRelativeTo(null);
		setResizable(false);
		setLayout(null);
		JPanel panelTop=new JPanel(null);

		JLabel searchlabel=new JLabel("卡号/手机：");
		panelTop.add(searchlabel);
		searchlabel.setBounds(3, 3, 80, 30);


		key=new JTextField(12);
		panelTop.add(key);


		search =new JButton("搜索");
		panelTop.add(search);

		add =new JButton("添加");
		panelTop.add(add);

		edit =new JButton("修改");
		panelTop.add(edit);

		delete =new JButton("删除");
		panelTop.add(delete);


		panelTop.setBounds(0, 0, width, 35);
		// Absolute positions under the null layout: key starts at x 66 and search at 167; add,
		// edit and delete are placed from the right edge, at 330, 393 and 463 for width 550.
		key.setBounds(3+32+31, 3, 100, 30);
		search.setBounds(3+32+31+100+1, 3, 60, 30);
		add.setBounds(width-15-120-85, 3, 60, 30);
		edit.setBounds(width-12-60-85, 3, 60, 30);
		delete.setBounds(width-12-75, 3, 75, 30);
		getContentPane().add(panelTop);




		tablemodel = new DefaultTableModel();
		tablemodel.addColumn("卡号");
		tablemodel.addColumn("手机号");
		tablemodel.addColumn("操作人");
		// Runs before the JTable exists; loaddata needs only key and tablemodel, which are created
		// above.
		loaddata();
		menueds =new JTable(tablemodel) {
			@Override
			public boolean isCellEditable(int rowindex, int columnindex) {
				return false;
			}
		};
		menueds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menueds.setFont(new Font("SansSerif",Font.PLAIN ,14));
		menueds.setRowHeight(20);
		JTableHeader header=menueds.getTableHeader();
		Dimension preferredsize=header.getPreferredSize();
        preferredsize.setSize(preferredsize.getWidth(),20);
        header.setPreferredSize(preferredsize);
        menueds.getColumnModel().getColumn(0).setPreferredWidth(100);
        menueds.getColumnModel().getColumn(1).setPreferredWidth(100);

        menueds.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					int ri=menueds.getSelectedRow();
					if(ri>=0) {
						// Row ri lines up with data[ri] because rows are added in data order and
						// the table has no sorter; column 3 holds only, which is not displayed.
						editonly=data[ri][3];
					}
				}
			}
		});

        scrollTable =new JScrollPane(menueds);
        // Only the location is set here; the size is set in windowOpened once the content pane has
        // a real height.
        scrollTable.setLocation(3, 45);
		getContentPane().add(scrollTable);

		addWindowListener(new  WindowAdapter(){
			public void windowOpened( WindowEvent e){
				int h=me.getContentPane().getHeight();
				scrollTable.setSize(width-11, h-47);
			}
		});

		search.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loaddata();
			}
		});

		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new MainUserForm("",me);
			}
		});

		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(editonly.equals("")) {
					GB.alert("请选择一行数据");
				}else {
					new MainUserForm(editonly,me);
				}
			}
		});

		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(editonly.equals("")) {
					GB.alert("请选择一行数据");
				}else {
					int r=GB.alert("提示", "确定要删除吗？");
					// Only a return value of 2 from the two-argument alert goes on to delete.
					if(r==2){
						Db db=new Db();
						String err=db.delete("users","only='"+editonly+"'");
						if(err.equals("ok")) {
							GB.alert("删除成功");
							loaddata();
						}else {
							GB.alert(err);
						}
					}
				}
			}
		});

		this.setVisible(true);
	}

	public void loaddata() {
		String name=key.getText().trim();
		if(GB.sqlfilter(name)) {
			GB.alert("搜索名称不能有特殊字符");
			return;
		}
		// Without a search term every row with a non-empty name is listed, newest time first.
		String sqlstr="name<>'' order by `time` desc";
		if(name.length()>0) {
			// The term is matched as a substring of name, and also of phone after Base64.en and
			// GB.abswap, the same steps phone values are undone with below, so the phone
			// comparison happens in stored form.
			sqlstr="(name LIKE '%"+name+"%' or phone LIKE '%"+GB.abswap(Base64.en(name))+"%') order by `time` desc";
		}
		Db db=new Db();
		String fields[]= {"name","phone","adminnickname","only"};
		data=db.select("users", fields,sqlstr);
		// The model is emptied and editonly reset before the null check, so a failed query leaves
		// an empty table and no selection.
		tablemodel.getDataVector().clear();
		tablemodel.fireTableDataChanged();
		editonly="";
		if(data==null) {
			GB.alert(db.error);
			return;
		}
		for(int i=0;i<data.length;i++) {
			// Stored phones go through GB.abswap then Base64.de before display, and data keeps the
			// decoded value.
			String t=GB.abswap(data[i][1]);
			data[i][1]=Base64.de(t);
			// The four-element row goes into a three-column model, so only name, phone and
			// operator are shown.
			tablemodel.addRow(data[i]);
		}
	}

}
