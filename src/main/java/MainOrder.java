/*
 * Shows a modal dialog of completed orders, loads them from the "order" table and shows totals,
 * and lets the user open, print or export the selected or listed orders. The constructor builds
 * the controls, and the first data load happens in windowOpened, once the content pane height is
 * known. loaddata fills the shared data array, which holds the seven shown columns plus four
 * hidden ones. The click handler, the detail and print buttons, and the CSV export all read that
 * array. When login type is not 1, only orders whose payadmin matches the login name are listed.
 */
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class MainOrder extends JDialog
{
    /**
     * Self reference, so the anonymous listeners can reach the dialog's content pane.
     */
    MainOrder me;
    int width=700;
    int height=390;
    JTextField key;
    JButton search,info,export,print;
    JDateChooser startdate,enddate;
    JTable menueds;
    JScrollPane scrollTable;
    DefaultTableModel tablemodel;
    /**
     * One row per loaded order, eleven columns: 0-6 are shown in the table, 7 is the order's
     * "only" key, 8 is the area, 9 is the desk and 10 is the usermoney value. It is null before
     * the first load and after a failed query.
     */
    String[][] data;
    /**
     * The "only" key of the clicked row, or "" when nothing is chosen; the detail and print
     * actions refuse to run while it is empty.
     */
    String editonly="";
    JLabel total;
    
    public MainOrder()
    {
        me=this;
        if(GB.LoginType==1)
        {
            this.setTitle("订单管理");
        }
        else
        {
            this.setTitle("我结账的订单管理");
        }
        this.setModal(true);
        this.setSize(width,height);
        this.setLocationRelativeTo(null);
        this.setResizable(false);
        this.setLayout(null);
        //最上面的一排小按钮
        JPanel panelTop=new JPanel(null);
        JLabel searchlabel=new JLabel("单号/会员号：");
        panelTop.add(searchlabel);
        searchlabel.setBounds(3,3,85,30);
        key=new JTextField(12);
        panelTop.add(key);
        key.setBounds(85,3,80,30);
        startdate=new JDateChooser(new Date());
        startdate.setBounds(168,3,95,30);
        panelTop.add(startdate);
        JLabel tolabel=new JLabel("至");
        panelTop.add(tolabel);
        tolabel.setBounds(269,3,20,30);
        enddate=new JDateChooser(new Date());
        enddate.setBounds(286,3,95,30);
        panelTop.add(enddate);
        search=new JButton("搜索");
        panelTop.add(search);
        search.setBounds(386,3,60,30);
        info=new JButton("详情");
        panelTop.add(info);
        // Detail, print and export are placed from the dialog width, so they stay right-aligned if
        // the width changes.
        info.setBounds(width-13-190,3,60,30);
        print=new JButton("打印");
        panelTop.add(print);
        print.setBounds(width-13-128,3,60,30);
        export=new JButton("导出");
        panelTop.add(export);
        export.setBounds(width-10-60,3,60,30);
        panelTop.setBounds(0,0,width,35);
        this.getContentPane().add(panelTop);
        //网格
        tablemodel = new DefaultTableModel();
        tablemodel.addColumn("单号");
        tablemodel.addColumn("分类");
        tablemodel.addColumn("金额(￥)");
        tablemodel.addColumn("数量(件)");
        tablemodel.addColumn("支付方式");
        tablemodel.addColumn("结账时间");
        tablemodel.addColumn("会员卡号");
        menueds = new JTable(tablemodel) 
        {
            // Every cell is read-only; the table only displays and selects orders.
            @Override
            public boolean isCellEditable(int rowindex, int columnindex) 
            {
                return false;
            }
        };
        menueds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        menueds.setFont(new Font("SansSerif", Font.PLAIN, 14));
        menueds.setRowHeight(20);
        JTableHeader tableHeader = menueds.getTableHeader();  
        Dimension headerSize = tableHeader.getPreferredSize();
        headerSize.setSize(headerSize.getWidth(), 20);  
        tableHeader.setPreferredSize(headerSize);
        menueds.getColumnModel().getColumn(0).setPreferredWidth(150);
        menueds.getColumnModel().getColumn(5).setPreferredWidth(130);
        menueds.getColumnModel().getColumn(6).setPreferredWidth(150);
        
        //添加鼠标移动显示事件
        menueds.addMouseMotionListener(new MouseAdapter() { 
            public void mouseMoved(MouseEvent e) 
            { 
                int row = menueds.rowAtPoint(e.getPoint()); 
                int col = menueds.columnAtPoint(e.getPoint()); 
                // The tooltip changes only for non-empty cells, so hovering an empty cell keeps
                // the previous text.
                if(menueds.getValueAt(row, col).toString().isEmpty()==false)
                menueds.setToolTipText(menueds.getValueAt(row, col)+""); 
            } 
        }); 
        //添加鼠标点击显示事件
        menueds.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) 
            {
                if(e.getClickCount()==1) 
                {
                    int selectedRow = menueds.getSelectedRow();
                    if(selectedRow >=0)
                    {
                        // The row index is also an index into data, which holds because rows are
                        // added in the same order and the table has no sorting set up.
                        editonly=data[selectedRow][7];
                    } 
                }
            }
        });
        scrollTable = new JScrollPane(menueds);
        scrollTable.setLocation(3, 45);
        this.getContentPane().add(scrollTable);
        //合计
        total=new JLabel("合计：0件,￥0");
        total.setHorizontalAlignment(SwingConstants.RIGHT);
        this.getContentPane().add(total);
        this.addWindowListener(new WindowAdapter() 
        { 
            // The content pane height is only reliable once the window is open. The table gets the
            // height minus 47 for the top bar and gap and minus 40 for the total label, which sits
            // in that bottom strip.
            public void windowOpened(WindowEvent e) 
            { 
                int jfh=me.getContentPane().getHeight();
                scrollTable.setSize(width-11, jfh-47-40);
                total.setBounds(0,jfh-40+3,width-30,30);
                loaddata();
            } 
        });
        search.addActionListener(new ActionListener()
	{
            public void actionPerformed(ActionEvent arg0) 
            {
                loaddata();
            }
	});
        info.addActionListener(new ActionListener()
	{
            public void actionPerformed(ActionEvent arg0) 
            {
                if(editonly.equals(""))
                {
                    GB.alert("请选择一行数据");
                }
                else
                {
                    new MainOrderInfo(editonly);
                }
            }
	});
        print.addActionListener(new ActionListener()
	{
            public void actionPerformed(ActionEvent arg0) 
            {
                int ie=GB.alert("提示","确定发送打印小票信息到打印机吗");
                // The print goes ahead only when the confirm dialog returns 2, the same value the
                // overwrite prompt below treats as yes.
                if(ie==2)
                {
                    if(editonly.equals(""))
                    {
                        GB.alert("请选择一行数据");
                    }
                    else
                    {
                        Print.OutOnly(editonly);
                    }
                }
            }
	});
        export.addActionListener(new ActionListener()
	{
            public void actionPerformed(ActionEvent arg0) 
            {
                //导出
                if(data==null)
                {
                    GB.alert("请搜索相关数据");
                    return;
                }
                if(data.length<1)
                {
                    GB.alert("相关数据未搜索");
                    return;
                }
                //先选择保存位置
                String filePath=CF.ShowSaveDialog("导出为 *.csv文档","csv");
                // A path shorter than four characters, including an empty result from a cancelled
                // dialog, ends the export.
                if(filePath.length()<4)
                {
                    return;
                }
                String sub=filePath.substring(filePath.length()-4);
                sub=sub.toLowerCase();
                // The extension check ignores case: "report" becomes "report.csv", while "A.CSV"
                // is kept unchanged.
                if(sub.equals(".csv")==false)
                {
                    filePath+=".csv";
                }
                String se=CF.CheckFile(filePath);
                // A result of "in" from CheckFile means a file already exists there, so the user
                // must agree to overwrite it.
                if(se.equals("in"))
                {
                    int ie=GB.alert("提示","文件已存在，是否要覆盖");
                    if(ie!=2)
                    {
                        return;
                    }
                }
                //表格头
                String[] head={"区域","桌/台号","单号","状态","金额(￥)","数量(件)","支付方式","时间","会员卡号","收费项目"};
                String[][] sdata=new String[data.length][head.length];
                for(int i=0;i<data.length;i++)
                {
                    // Maps export columns to data. Columns 0 and 1 take area and desk from data 8
                    // and 9, and column 3 is the fixed state. Every other column takes
                    // data[col-2], so column 2 is the order id, column 8 is the member card and
                    // column 9 briefly holds the only key.
                    for(int col=0;col<head.length;col++)
                    {
                        if(col==0)
                        {
                            sdata[i][col]=data[i][8];//区域
                        }
                        else if(col==1)
                        {
                            sdata[i][col]=data[i][9];//桌号
                        }
                        else if(col==3)
                        {
                            sdata[i][col]="完成";
                        }
                        else
                        {
                            sdata[i][col]=data[i][col-2];
                        }
                    }
                    //查找此单产品项目
                    Db db=new Db();
                    String sonly=data[i][7];
                    String[] fields={"name","price","number","adminnickname"};
                    // One query per order fetches its line items by parentonly. A failed query
                    // stops the whole export, and no file is written.
                    String[][] items=db.select("orderitem", fields, "parentonly='"+sonly+"'");
                    if(items==null)
                    {
                        GB.alert(db.error);
                        return;
                    }
                    String itemlist="";
                    for(int item=0;item<items.length;item++)
                    {
                        double price=Double.parseDouble(items[item][1]);
                        double number=Double.parseDouble(items[item][2]);
                        if(itemlist.length()>0)
                        {
                            itemlist+="\n";
                        }
                        // Each item goes on its own line. The subtotal is price times number
                        // rounded to cents, e.g. 12.5 × 3 gives 37.5.
                        itemlist+=items[item][0]+" 单价："+items[item][1]+" 数量："+items[item][2]+" 小计："+Math.round(price*number*100)/100.0+" "+items[item][3];
                    }
                    // Replaces the only key placed in the last column by the mapping loop with the
                    // item list.
                    sdata[i][head.length-1]=itemlist;
                    // Only orders with a member card get the member price from data 10 appended.
                    if(sdata[i][8].length()>0)
                    {
                        sdata[i][8]+=" 会员价：￥"+data[i][10];
                    }
                }
                String content=Csv.ToCsv(head, sdata);
                se=CF.Writer(filePath, content);
                if(se.equals("ok")==false)
                {
                    GB.alert(se);
                    return;
                }
                else
                {
                    String[] option={"打开文件","打开文件所在目录"};
                    se=GB.alert("提示","导出成功！", option);
                    // The dialog returns the chosen option's text. Opening the file reuses se, so
                    // the directory branch below cannot also run.
                    if(se.equals("打开文件"))
                    {
                        //打开文件
                        se=CF.OpenFile(filePath);
                        if(se.equals("ok")==false)
                        {
                            GB.alert(se);
                        }
                    }
                    if(se.equals("打开文件所在目录"))
                    {
                        //获取文件路径
                        String path=CF.GetPath(filePath);
                        //打开路径
                        se=CF.OpenPath(path);
                        if(se.equals("ok")==false)
                        {
                            GB.alert(se);
                            return;
                        }
                    }
                }
            }
        });
        this.setVisible(true);
    }
    
    public void loaddata()
    {
        // Only orders in state 完成 are ever listed.
        String where="state='完成'";//已完成的订单
        if(GB.LoginType!=1)
        {
            //管理员，显示自己结账的
            where+=" and payadmin='"+GB.LoginName+"'";
        }
        String name=key.getText().trim();
        // The key is checked with GB.sqlfilter before it is placed inside the LIKE patterns, and a
        // rejected key cancels the load.
        if(GB.sqlfilter(name))
        {
            GB.alert("搜索名称不能有特殊字符");
            return;
        }
        if(name.length()>0)
        {
            where+=" and (`orderid` LIKE '%"+name+"%' or `user` LIKE '%"+name+"%')";
        }
        // Both dates become epoch values in seconds.
        long start=GB.DateToTime(GB.DateChooser(startdate));
        long end=GB.DateToTime(GB.DateChooser(enddate));
        // A day of seconds is added so that the exclusive upper bound paytime < end reaches past
        // the chosen end date.
        if(end>0)
        {
            end+=86400L;
        }
        // These checks compare the adjusted end, so they only catch a date that converted to a
        // value below 1.
        if(start<1 && end>0)
        {
            GB.alert("请选择开始日期");
            return;
        }
        if(start>0 && end<1)
        {
            GB.alert("请选择结束日期");
            return;
        }
        if(start>0 && end>0 && end<start)
        {
            GB.alert("结束日期应大于或等于开始日期");
            return;
        }
        // The limit is 31 days. Choosing the 1st to the 31st gives end-start = 31 × 86400 =
        // 2678400 and passes, while a 32-day span fails. When both dates are 0 the difference is
        // 0, and no date filter is added.
        if((end-start)>2678400L)//31天
        {
            GB.alert("不能搜索大于31天的数据");
            return;
        }
        if(start>0 && end>0)
        {
            where+=" and `paytime`>='"+start+"' and `paytime`<'"+end+"'";
        }
        where+=" order by `paytime` desc";
        Db db=new Db();
        // Area and desk are requested twice. Indices 9 and 10 build the shown "area,desk号" column,
        // while 6 and 7 fill the hidden export columns.
        String[] fields={"orderid","state","mode","paytime","user","only","area","desk","usermoney","area","desk"};
        String[][] dc= db.select("order", fields, where);
        // The table, total, selection and data are reset before the result is checked, so a failed
        // query leaves an empty view and export asks for a search.
        tablemodel.getDataVector().clear();
        tablemodel.fireTableDataChanged();
        total.setText("合计：0件,￥0");
        editonly="";
        data=null;
        if(dc==null)
        {
            GB.alert(db.error);
            return;
        }
        //向表添加数据
        data=new String[dc.length][11];
        int number=0;
        double money=0;
        for(int i=0;i<dc.length;i++)
        {
            data[i][0]=dc[i][0];
            data[i][1]=dc[i][9]+","+dc[i][10]+"号";
            // Amount and quantity come from the order's items, at two extra queries per order.
            data[i][2]=GetMoney(db,dc[i][5]);//金额
            data[i][3]=GetNumber(db,dc[i][5]);//数量
            data[i][4]=dc[i][2];
            data[i][5]=GB.TimeToString(Long.parseLong(dc[i][3]), "yyyy-MM-dd HH:mm");
            data[i][6]=dc[i][4];
            //记录不显示数据
            data[i][7]=dc[i][5];//parentonly
            data[i][8]=dc[i][6];//area
            data[i][9]=dc[i][7];
            data[i][10]=dc[i][8];//会员价
            // Only the first seven values show, because the model has seven columns; the rest stay
            // in data.
            tablemodel.addRow(data[i]);
            number+=Integer.valueOf(data[i][3]);
            // The running total is rounded to cents after each addition, which keeps
            // floating-point drift out of the displayed sum.
            money=Math.round((money+Double.parseDouble(data[i][2]))*100)/100.0;
        }
        total.setText("合计："+number+"件,￥"+money);
    }
    
    /**
     * Sums price times number over the order's items, rounding to cents after each step. A query
     * error and an order with no items both give "0".
     */
    public static String GetMoney(Db db,String only)
    {
        String[] fields={"price","number"};
        String[][] dc= db.select("orderitem", fields, "parentonly='"+only+"'");
        if(dc==null)
        {
            return "0";
        }
        if(dc.length<1)
        {
            return "0";
        }
        double money=0;
        for(int i=0;i<dc.length;i++)
        {
            money=Math.round((money+Double.parseDouble(dc[i][0])*Double.parseDouble(dc[i][1]))*100)/100.0;
        }
        return String.valueOf(money);
    }
    
    /**
     * Adds up item quantities for one order. These must be integer strings, or Integer.valueOf
     * throws. A query error and an order with no items both give "0".
     */
    public static String GetNumber(Db db,String only)
    {
        String[] fields={"number"};
        String[][] dc= db.select("orderitem", fields, "parentonly='"+only+"'");
        if(dc==null)
        {
            return "0";
        }
        if(dc.length<1)
        {
            return "0";
        }
        int number=0;
        for(int i=0;i<dc.length;i++)
        {
            number+=Integer.valueOf(dc[i][0]);
        }
        return String.valueOf(number);
    }
    
}
