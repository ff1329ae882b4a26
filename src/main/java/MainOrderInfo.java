/*
 * Shows a modal dialog with the details of one order, found by the key passed to the constructor.
 * The constructor reads the order row, fills a column of caption and value labels, and builds a
 * read-only item table, but it returns early with an alert when the key is empty or no row
 * matches. The table, total label and print button are sized only in windowOpened, which then
 * calls loaddata to fill the item rows and the total. The key stays in the field only, which
 * loaddata and the print button both read.
 */
import java.awt.Color;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

//查看的窗口
public class MainOrderInfo extends JDialog{
	/**
	 * Lets the anonymous listeners reach this dialog's content pane and width.
	 */
	MainOrderInfo me;
	int width=300,height=450;
	JTable menueds;//菜谱的表格.
	JScrollPane scrollTable;
	DefaultTableModel tablemodel;
	String data[][];
	JLabel total;
	String only="";
	JButton print;
	public MainOrderInfo(String ponly){
		// An empty key stops before any setup, so the dialog is never sized or shown.
		if(ponly.length()<1){
			GB.alert("请选择一行数据");
			return;
		}
		me=this;
		only=ponly;
		this.setTitle("订单详情");
		setModal(true);
		this.setSize(width,height);
		this.setLocationRelativeTo(null);
		this.setResizable(false);
		getContentPane().setLayout(null);
		
		// 大窗口中的布局.
		Db db=new Db();
		String field[]={"orderid","mode","user","time","state","area","desk","only","usermoney"};
		// Single quotes are doubled so the key can sit inside the quoted SQL literal.
		String dc[][]=db.select("order", field, "only='"+only.replace("'", "''")+"'");
		if(dc==null){
			GB.alert("找不到数据");
			return;
		}else if(dc.length<1){
			GB.alert("找不到这条数据");
			return;
		}
		int h=20;
		// This local array shadows the field of the same name, and its slot order differs from the
		// query's field order, so each slot is copied by hand.
		String data[][]={{"1","1","1","1","1","1","1","1","1"}};
		//0orderid,1money,2num,3mode,4user,5time,6state,7area,8desk
		data[0][0]=dc[0][0];
		// Amount and item count are looked up through the order's only column, dc[0][7], not read
		// from the order row.
		data[0][1]=MainOrder.GetMoney(db, dc[0][7]);
		data[0][2]=MainOrder.GetNumber(db, dc[0][7]);
		data[0][3]=dc[0][1];
		data[0][4]=dc[0][2];
		// The member price is added only when the user field is non-empty, e.g. user "1001" with
		// usermoney "50" shows "1001 会员价：￥50".
		if(dc[0][2].length()>0) data[0][4]+=" 会员价：￥"+dc[0][8];
		data[0][5]=dc[0][3];
		data[0][6]=dc[0][4];
		data[0][7]=dc[0][5];
		data[0][8]=dc[0][6];
		
		// Row k sits at y = 20k+3, so the nine rows end near y 183, above the caption at 180 and
		// the table at 195.
		JLabel l1=new JLabel("　　单号：");l1.setBounds(3, 3, 70, h);getContentPane().add(l1);
		JLabel l2=new JLabel("　　金额：");l2.setBounds(3, h+3, 70, h);getContentPane().add(l2);
		JLabel l3=new JLabel("　　数量：");l3.setBounds(3, h*2+3, 70, h);getContentPane().add(l3);
		JLabel l4=new JLabel("支付方式：");l4.setBounds(3, h*3+3, 70, h);getContentPane().add(l4);
		JLabel l5=new JLabel("　　时间：");l5.setBounds(3, h*4+3, 70, h);getContentPane().add(l5);
		JLabel l6=new JLabel("会员卡号：");l6.setBounds(3, h*5+3, 70, h);getContentPane().add(l6);
		JLabel l21=new JLabel("　　状态：");l21.setBounds(3, h*6+3, 70, h);getContentPane().add(l21);
		JLabel l22=new JLabel("　　区域：");l22.setBounds(3, h*7+3, 70, h);getContentPane().add(l22);
		JLabel l23=new JLabel("　　桌号：");l23.setBounds(3, h*8+3, 70, h);getContentPane().add(l23);
		
		JLabel l11=new JLabel(data[0][0]);l11.setBounds(73,3,150,h);l11.setForeground(Color.GRAY);getContentPane().add(l11);
		JLabel l12=new JLabel("￥"+data[0][1]);l12.setBounds(73,h+3,width-6,h);l12.setForeground(Color.RED);getContentPane().add(l12);
		JLabel l13=new JLabel(data[0][2]+"件");l13.setBounds(73,h*2+3,width-6,h);l13.setForeground(Color.GRAY);getContentPane().add(l13);
		JLabel l14=new JLabel(data[0][3]);l14.setBounds(73,h*3+3,width-6,h);l14.setForeground(Color.GRAY);getContentPane().add(l14);
		// The time column must hold numeric text, or Long.parseLong throws NumberFormatException.
		JLabel l15=new JLabel(GB.TimeToString(Long.parseLong(data[0][5])));l15.setBounds(73,h*4+3,width-6,h);l15.setForeground(Color.GRAY);getContentPane().add(l15);
		JLabel l16=new JLabel(data[0][4]);l16.setBounds(73,h*5+3,width-6,h);l16.setForeground(Color.GRAY);getContentPane().add(l16);
		JLabel l221=new JLabel(data[0][6]);l221.setBounds(73,h*6+3,width-6,h);l221.setForeground(Color.GRAY);getContentPane().add(l221);
		JLabel l222=new JLabel(data[0][7]);l222.setBounds(73,h*7+3,width-6,h);l222.setForeground(Color.GRAY);getContentPane().add(l222);
		JLabel l223=new JLabel(data[0][8]+"号");l223.setBounds(73,h*8+3,width-6,h);l223.setForeground(Color.GRAY);getContentPane().add(l223);
		
		JLabel l24=new JLabel("收费项目：");l24.setBounds(3, h*9, 70, 15);getContentPane().add(l24);
		// Table.
		tablemodel = new DefaultTableModel();
		tablemodel.addColumn("名称");
		tablemodel.addColumn("单价");
		tablemodel.addColumn("数量");
		tablemodel.addColumn("小计");
		// The override and setEnabled(false) together keep the table read-only.
		menueds = new JTable(tablemodel){
		public boolean isCellEditable(int rowindex, int columnindex) {return false;}
		};
		menueds.setEnabled(false);
		menueds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menueds.setFont(new Font("SansSerif", Font.PLAIN, 14));
		menueds.setRowHeight(20);
		JTableHeader tableHeader = menueds.getTableHeader();
		Dimension headerSize = tableHeader.getPreferredSize();headerSize.setSize(headerSize.getWidth(),20);
		tableHeader.setPreferredSize(headerSize);
		menueds.getColumnModel().getColumn(0).setPreferredWidth(80);
		scrollTable = new JScrollPane(menueds);
		// Only the position is set here; the size needs the content pane height, which
		// windowOpened reads after the dialog is shown.
		scrollTable.setLocation(3, 195);
		getContentPane().add(scrollTable);
		//合计
		print=new JButton("打印小票");getContentPane().add(print);
		total=new JLabel("合计：0件,￥0");total.setHorizontalAlignment(JLabel.LEFT);getContentPane().add(total);
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				int jfh=me.getContentPane().getHeight();
				// For example, a content height of 410 gives 410-195-36 = 179, so the table spans
				// y 195 to 374 and the total and button start at y 377.
				int h=jfh-195-36;
				scrollTable.setSize(width-11,h);
				total.setBounds(3, h+195+3, width-30-106, 30);
				// With width 300 the button's x is 188, right of the 164-pixel total label.
				print.setBounds(me.width-112, h+195+3, 100, 30);
				// Rows load only after the table has its size.
				loaddata();
			}
		});
		menueds.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int row=menueds.rowAtPoint(e.getPoint());
                int col=menueds.columnAtPoint(e.getPoint());
                // Shows the full text of the hovered cell as a tooltip; an empty cell leaves the
                // previous tooltip in place.
                if(!menueds.getValueAt(row,col).toString().isEmpty())
                    menueds.setToolTipText(""+menueds.getValueAt(row,col));
            }
        });
		print.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String str="确定发送打印小票信息到打印机吗";
				if(GB.alert("提示", str)==2){
					if(only.equals("")) GB.alert("参数不正确，请重新打开窗口");
					else Print.OutOnly(only);
				}
			}
		});
		// A modal dialog blocks here until it is closed; windowOpened, and so loaddata, runs
		// during this call.
		setVisible(true);
	}
	/**
	 * Clears the table and resets the total before querying, so it can be called again to refresh.
	 */
	public void loaddata(){
		String where="parentonly='"+only.replace("'", "''")+"'";
		Db db=new Db();
		String field[]={"name","price","number","only"};
		String data[][]=db.select("orderitem", field, where);
		tablemodel.getDataVector().clear();
		tablemodel.fireTableDataChanged();
		total.setText("合计：0件,￥0");
		if(data==null){
			// On a failed query the table stays empty and the total stays at zero.
			GB.alert(db.error);
		}else{
			int number=0;
			double money=0;
			for(int i=0;i<data.length;i++){
				double price=Double.parseDouble(data[i][1]);
				double num=Double.parseDouble(data[i][2]);
				// The subtotal is rounded to cents, e.g. 12.5 × 2 gives "25.0".
				String xj=Math.round(price*num*100)/100.0+"";
				// The model has four columns, so the fifth value, the item key, is not shown.
				tablemodel.addRow(new String[]{data[i][0],data[i][1],data[i][2],xj,data[i][3]});
				// The quantity must be whole-number text here, although num above also accepts
				// decimals.
				number+=Integer.valueOf(data[i][2]);
				// The running total is rounded to cents at each step, e.g. 25.0 + 3.3 gives 28.3.
				money=Math.round((money+Double.parseDouble(xj))*100)/100.0;
			}
			// For quantities 2 and 1 with subtotals 25.0 and 3.3 this shows "合计：3件,￥28.3".
			total.setText("合计："+number+"件,￥"+money);
		}
	}
}
