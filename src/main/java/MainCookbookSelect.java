/*
 * Shows a modal picker of cookbook entries, filtered by an optional name keyword, and adds the
 * chosen entry to the order currently open at the area and table held in the MainGridAttr.
 * loaddata fills the table model and keeps the raw rows in data. The click handler indexes those
 * rows to capture the name, price and key into editname, editprice and editonly. The confirm
 * button finds the open order, then either raises the quantity of an orderitem with the same name
 * or inserts a new one with quantity 1. The first load runs from windowOpened, once sizes are
 * known.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

public class MainCookbookSelect extends JDialog {
    /**
     * Lets the anonymous listeners hide this dialog.
     */
    MainCookbookSelect dialog=this;
    int width=300,height=320;
    JTextField key;                          //搜索关键字
    JButton search,add;
    JTable menueds;
    JScrollPane scrollTable;
    DefaultTableModel tablemodel;
    String[][] data;
    /**
     * These hold the last clicked row, and an empty editonly means nothing is picked. loaddata
     * does not reset them, so a pick made before a new search stays in effect.
     */
    String editonly="",editname="",editprice="";
    MainGridAttr attr;
    public MainCookbookSelect(MainGridAttr gridAttr){
        attr=gridAttr;
        this.setTitle("食谱管理");
        this.setModal(true);
        this.setSize(width,height);
        this.setLocationRelativeTo(null);
        this.setResizable(false);
        // With a null layout, every component is placed by setBounds. The table's size and the
        // confirm button's bounds are set only in windowOpened.
        this.setLayout(null);

        //顶部操作区
        JPanel panelTop = new JPanel(null);
        JLabel searchlabel=new JLabel("食谱名称：");
        panelTop.add(searchlabel);searchlabel.setBounds(3, 3, 80, 30);
        key=new JTextField(12);
        panelTop.add(key);
        search=new JButton("搜索");
        panelTop.add(search);

        // Centers the 250-pixel panel: 300/2-125 gives x=25.
        panelTop.setBounds(width/2-125, 0, 250, 35);
        key.setBounds(66, 3, 100, 30);
        search.setBounds(166+1, 3, 60, 30);
        this.getContentPane().add(panelTop);

        //底部
        add=new JButton("确定");
        this.getContentPane().add(add);


        //表格
        tablemodel=new DefaultTableModel();
        tablemodel.addColumn("名称");
        tablemodel.addColumn("分类");
        tablemodel.addColumn("单价");

        // Cells are read-only, so a click only selects a row.
        menueds=new JTable(tablemodel){
            public boolean isCellEditable(int rowindex,int columnindex){
                return false;
            }
        };
        menueds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		//单选
        menueds.setFont(new Font("SansSerif", Font.PLAIN,14));				//字体
        menueds.setRowHeight(20);
        JTableHeader tableHeader = menueds.getTableHeader();		//设置表格头高度
        Dimension headerSize = tableHeader.getPreferredSize();		//得到表格头的尺寸
        headerSize.setSize(headerSize.getWidth(), 20);              //设置保持宽度，高度自定义
        tableHeader.setPreferredSize(headerSize);					//将表格头设置到表格中

        menueds.getColumnModel().getColumn(0).setPreferredWidth(300);  //设置列宽
        menueds.getColumnModel().getColumn(1).setPreferredWidth(200);  //设置列宽

        //表格鼠标事件
        menueds.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if(e.getClickCount()==1){
                    // 获取用户选择的内容
                    int selectedRow= menueds.getSelectedRow();
                    if(selectedRow>=0){
                        // Rows are added to the model in the same order as data, and no sorter is
                        // set, so selectedRow indexes data directly. The model keeps only the
                        // three declared columns, so the key at index 4 must be read from data.
                        editname=data[selectedRow][0];
                        editprice=data[selectedRow][2];
                        editonly=data[selectedRow][4];
                    }
                }
            }
        });
        scrollTable = new JScrollPane(menueds);
        scrollTable.setLocation(3,45);
        this.getContentPane().add(scrollTable);



        //初始化完成后调整大小，调整
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent e) {
                // The content-pane height is read here because it is only final once the window is
                // open. The table gets that height minus 47 at the top and 42 for the button bar.
                // For example, a height of 290 gives a 201-pixel table.
                int heights=getContentPane().getHeight();   //初始化后重新获取对话框的内容高度
                scrollTable.setSize(width-11,heights-47-42);     	// 表格位置和大小
                // The 200-pixel button is centered: 300/2-100 gives x=50, placed 40 pixels above
                // the bottom edge.
                add.setBounds(width/2-(200/2),heights-40,200,36);		//底部按钮栏
                loaddata();
            }
        });


        //搜索按钮
        search.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                loaddata();
            }
        });


        add.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                 if(editonly.equals("")){         //未选择
                     GB.alert("请选择一行数据");
                }else{
                     /*
                     * 查找当前桌在餐的订单：
                     *  已点过该菜则数量+1，否则在orderitem表新增一条，number=1
                     * */
                     String area=attr.sarea;    //地点
                     String grid=String.valueOf(attr.sgrid);  //桌号
                     // The open order is the order row for this area and desk whose state is '在餐'.
                     // attr.sgrid is turned into text to match the desk field.
                     String where=" area='"+area+"' and desk='"+grid+"' and state='在餐'";//查询条件
                     Db db=new Db();
                     String[] fields={"only"};        //返回的数据库字段
                     String[][] data=db.select("order",fields, where);
                     if(data == null){GB.alert(db.error);return;}
                     if(data.length<1) {GB.alert("找不到数据,请重新打开窗口，或刷新父窗口");return;}

                     // If several rows match, only the first one's key is used as the parent of
                     // the new or updated item.
                     String parentonly=data[0][0];         //父编号
                    where=" parentonly='"+parentonly+"' and name='"+editname+"'";//查询条件
                         fields=new String[]{"only","number"};        //返回的数据库字段
                         data=db.select("orderitem",fields, where);
                     if(data == null){GB.alert(db.error);return;}
                     if(data.length>0){   //存在，那么数量+1
                         // Parses the stored quantity. A value that is not an integer makes
                         // Integer.valueOf throw a NumberFormatException.
                         int number=Integer.valueOf(data[0][1]);
                         fields=new String[]{"number"};
                         String[] values={String.valueOf(number+1)};
                         String updateok=db.update("orderitem",fields,values, "only='"+data[0][0]+"'");
                         if(!updateok.equals("ok")){GB.alert(updateok);return;}
                         GB.alert("数量增加成功");
                         dialog.setVisible(false);

                    }else{
                         //添加记录
                         String only=String.valueOf(GB.times());
                         fields=new String[]{"only"};
                         data=db.select("orderitem",fields, "only='"+only+"'");
                         if(data == null){GB.alert(db.error);return;}
                         if(data.length>=1){GB.alert("编号已存在，请重新提交!");return;}
                         fields =new String[]{"only","parentonly","name","price","number","admin","adminnickname"};//数据库字段
                         // A new item starts with quantity "1" and copies the price from the
                         // selected row, so later price changes to the entry do not change it.
                         String[] values={only,parentonly,editname,editprice,"1",GB.LoginName,GB.LoginNickname};//数据库值
                         String insertok=db.insert("orderitem", fields,values);//第二个参数是字段列表，第三个参数是字段值列表
                         if(insertok.equals("ok")){
                             GB.alert("添加成功");
                             dialog.setVisible(false);
                     }else{GB.alert(insertok);}
                     }
                }

            }
        });







        this.setVisible(true);
    }
    /**
     * Rejects keywords that GB.sqlfilter flags, then lists the entries whose name contains the
     * keyword, highest order first. With no keyword it lists every row with a non-empty name. The
     * table is cleared before the null check, so a failed query leaves the table empty.
     */
    public void loaddata(){
        String name=key.getText().trim();
            if(GB.sqlfilter(name)) {
                GB.alert("搜索名称不能有特殊字符");
                return;
            }
        String where = "name<>'' order by `order` desc";
        if(name.length()>0){
            where = "name LIKE '%"+name +"%' order by `order` desc";
        }
        Db db=new Db();
        String[] fields={"name","type","price","order","only"};
        data=db.select("cookbook",fields,where);
        // Clearing the data vector directly does not notify the table, so the fire call is needed
        // to make the table redraw as empty.
        tablemodel.getDataVector().clear();//清空表格数据
        tablemodel.fireTableDataChanged();
        if(data == null){
            GB.alert(db.error);
            return;
        }
        for (int i = 0; i < data.length; i++) {
            tablemodel.addRow(data[i]);
        }


    }
}
