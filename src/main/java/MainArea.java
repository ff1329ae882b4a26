/*
 * A modal dialog for managing the area table: it lists area names and desk counts, filters them by
 * a name fragment, and opens MainAreaForm to add or edit a row. loaddata fills the table model
 * from the database and keeps the raw rows in data. A mouse click copies the clicked row's "only"
 * value into editonly, which the edit and delete buttons then use. After a successful delete,
 * loaddata reloads the list and main.regionUpdate() is called so the main window sees the change.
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
import javax.swing.table.TableColumn;

//---------------------------------------------------
//场地管理
//---------------------------------------------------
public class MainArea extends JDialog
{
	MainArea me; //指向自已...
	int width=500; //窗体宽
	int height=320;
	JTextField key; //检索
	JButton search; //搜索按钮..
	JButton add;
	JButton edit;
	JButton delete;
	JTable menueds; 
	JScrollPane scrollTable; //滚动面板
	DefaultTableModel tablemodel; //表格数据模型..
	/**
	 * Raw query result in name, desk, only order; row i of the table is row i of this array,
	 * because rows are added in order and never sorted.
	 */
	String[][] data; //加载主数
	/**
	 * Key of the last clicked row; an empty string means nothing is selected, and edit and delete
	 * refuse to act while it is empty.
	 */
	String editonly="";
	/**
	 * Kept so that a delete, or a save in MainAreaForm, can call regionUpdate on the main window.
	 */
	Main main;
	
	/**
	 * Builds the whole dialog and ends with setVisible(true), which blocks here until the dialog
	 * is closed because the dialog is modal.
	 */
	public MainArea(Main pmain)
	{
		main=pmain;
		me=this;
		setTitle("场地管理"); //标题
		setModal(true); //顶层，不能操作其他窗口
		setSize(width,height); //宽高度
		setLocationRelativeTo(null); //locationRelativeTo在窗口关于父窗口居中对齐时调用，当参数为null，窗口居中对齐到屏幕中央。
		setResizable(false); //不改变窗口大小
		setLayout(null); //布局 一旦指定这个属性 就需要指定组建大小
		//---头上搜索---------------------------
		JPanel panelTop=new JPanel(null); //定义panel不使用布局管理器，指定绝对值来确定panel中的组建位置
		//搜索标签
		JLabel searchlabel=new JLabel("区域名称：");	
		panelTop.add(searchlabel);
		searchlabel.setBounds(3,3,80,30); //绝对定位 这样就需要指定组件的固定大小 否则不显示
		key=new JTextField(12); //搜索文本框...
		panelTop.add(key);
		//搜索图标..
		search=new JButton("搜索");
		panelTop.add(search);
		//添加图标
		add=new JButton("添加");
		panelTop.add(add);
		//修改图标
		edit=new JButton("修改");
		panelTop.add(edit);
		//删除图标
		delete=new JButton("删除");
		panelTop.add(delete);
		//最外的面版
		panelTop.setBounds(0,0,width,35);
		//绝对定位...
		key.setBounds(66,3,100,30); //输入框宽高边框
		search.setBounds(167,3,60,30); //搜索按扭..
		// The three buttons are anchored to the right edge with 3 px gaps: with width 500, add
		// sits at x 302 to 362, edit at 365 to 425, and delete at 428 to 488.
		add.setBounds(width-18-180,3,60,30); //留空间...
		edit.setBounds(width-15-120,3,60,30); //修改按钮
		delete.setBounds(width-12-60,3,60,30); //删除按钮
		getContentPane().add(panelTop); //加入到JDialog中...
		//---弄一tab--------------------------
		//自定义表格...
		tablemodel=new DefaultTableModel();
		//加列名
		tablemodel.addColumn("名称"); 
		tablemodel.addColumn("桌数"); 
		//读取数据
		this.loaddata();
		//获取表格
		menueds=new JTable(tablemodel) //JTable应该是设置二维表格
		{
			// Returning false for every cell makes the table read-only, so changes only go through
			// the form dialog.
			public boolean isCellEditable(int rowindex, int columnindex)
			{
				return false;
			}
		};
		//设置所有的格子不能编辑...
		menueds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //只允许单选..
		menueds.setFont(new Font("SansSerif",Font.PLAIN,14)); //正规字体
		menueds.setRowHeight(20); //表每行高度..
		//修改表头高度值
		JTableHeader tableHeader = menueds.getTableHeader(); //获取JTable表头
		Dimension headerSize=tableHeader.getPreferredSize();
		headerSize.setSize(headerSize.getWidth(),20); //宽度，高度
		tableHeader.setPreferredSize(headerSize); //表头
		
		    TableColumn column = menueds.getColumnModel().getColumn(0); //设置第一列宽度
		    column.setPreferredWidth(300);
		
		//表里面被点击的时候...取得点击行...
		menueds.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				//如果鼠标点击则取得活动行...
				if (e.getClickCount() == 1)
				{
					// Only a single click updates editonly, and the -1 returned when no row is
					// selected is ignored.
					int selectedRow=menueds.getSelectedRow();
					if(selectedRow>=0)
					{
						editonly=data[selectedRow][2]; //取当前行唯一的值;
					}
				}
			}
		});
		//形成滚动效果...
		scrollTable=new JScrollPane(menueds);
		// Only the location is set here; the size is set in windowOpened, once the content pane
		// has its real height.
		scrollTable.setLocation(3,45); //表格
		getContentPane().add(scrollTable);
		//---外框事件---------------------------------------
		addWindowListener(new WindowAdapter() 
		{ //窗口打开时...
			public void windowOpened(WindowEvent e)
			{
				//更新表高..
				int jfh=getContentPane().getHeight(); //当前height值..
				// The table starts at y 45, so the height is the content height minus 47 (45 plus
				// a 2 px margin); the width is 500 - 11 = 489.
				scrollTable.setSize(width-11,(jfh-47));
			}  
		});
		//--------------加处理事件-----------------------
		search.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				//读取数据..
				loaddata();
			}
		});
		// Passing an empty key opens the form in add mode, and me lets the form call loaddata on
		// this dialog after saving.
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				//打开增加窗口..
				new MainAreaForm("",me,main); //""新加，me 为窗口句柄用于刷新
			}
		});
		edit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				//判断是否选中
				if(editonly.equals(""))
				{
					GB.alert("请选择一行数据");
				}
				else
				{		
					//打开修改窗口..
					new MainAreaForm(editonly,me,main); //编辑模式传编号别的增加模式传空字符串;
				}
			}
		});
		delete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				//判断是否选中
				if(editonly.equals(""))
				{
					GB.alert("请选择一行数据");
				}
				else
				{
					// The delete goes ahead only when the confirm dialog returns 2; any other
					// value does nothing.
					int inre=GB.alert("提示","确定要删除吗？"); //确认
					if(inre==2)
					{
						//删除数据
						Db db=new Db();
						String[] fields={"name"}; //查询的字段
						// Looks up the area name by its key, because the order-status check in
						// MainGrid.GetStats works on the name; a status of 1 blocks the delete.
						String[][] dc=db.select("area",fields,"only='"+editonly+"'"); //sql查询并返回二维数据
						if(dc==null)
						{
							GB.alert("找不到数据");
							return; //结束，取消动作
						}
						else if(dc.length<1)
						{
							GB.alert("找不到要删除的数据");
							return;
						}
						//判断状态
						if(MainGrid.GetStats(dc[0][0])==1)
						{
							GB.alert("还有在餐订单不能删除");
							return;
						}
						//执行删除操作
						String err=db.delete("area","only='"+editonly+"'");
						// Db.delete reports success with the exact string "ok"; any other text is
						// shown as the error message.
						if(err.equals("ok"))
						{
							GB.alert("删除成功");
							loaddata();
							main.regionUpdate();
						}
						else
						{
							GB.alert(err);
						}
						
					}
				}
			}
		});
		setVisible(true); //可视
	}
	/**
	 * Reloads the table from the area table using the search field. A rejected search text leaves
	 * the current rows in place, while a failed query leaves the table empty.
	 */
	public void loaddata() //数据加载进面版
	{
		//程序过滤..
		String name=key.getText().trim(); //去空格检索值...
		if(GB.sqlfilter(name)) //防止程序注入，错误输入
		{
			GB.alert("搜索名称不能有特殊字符");
			return;
		}
		// With no search text, every row with a non-empty name is listed, newest time first.
		String where="name<>'' order by `time` desc";
		if(name.length()>0) 
		{
			where="name LIKE '%"+name+"%' order by `time` desc"; //按名称搜索将数据按排序..
		}
		 //开始查询数据...
		 Db db=new Db();
		 String[] fields={"name","desk","only"}; //查询的字段
		 // The model has only two columns, and DefaultTableModel trims each added row to its
		 // column count, so "only" stays only in data.
		 data=db.select("area",fields,where); //sql查询并返回二维数据
		 // The old rows are cleared before the null check, so a failed query shows an empty table
		 // rather than old data.
		 tablemodel.getDataVector().clear(); //数据清空
		 tablemodel.fireTableDataChanged(); //更新界面
		 if(data==null)
		 {
			 GB.alert(db.error); //错误信息显示
			 return;
		 }
		 //加行
		 else
		 {
			 for(int i=0;i<data.length;i++)
			 {
				 tablemodel.addRow(data[i]); //加行到表格
			 }
		 }
	}

}
