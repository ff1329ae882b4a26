/*
 * Manages cookbook categories in a modal dialog: a searchable table of name and order with add,
 * edit and delete buttons. loaddata queries cookbooktype, keeps the raw rows in data and clears
 * editonly. The click handler then sets editonly from index 2 of the clicked row. Add opens
 * MainCookbookTypeForm with an empty key and edit opens it with the selected key, both passing
 * this dialog. Delete removes the selected row after a confirmation and reloads. loaddata first
 * runs in the constructor, after key exists but before the JTable is built.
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
import javax.swing.table.TableColumn;

public class MainCookbookType extends JDialog {
    MainCookbookType dialog=this;
    int width=500,height=320;
    JTextField key;                          //搜索关键字
    JButton search,add,edit,delete;
    JTable menueds;
    JScrollPane scrollTable;
    DefaultTableModel tablemodel ;
    String[][] data;
    /**
     * Holds the key of the clicked category. An empty value means no selection, and edit and
     * delete refuse to act on it.
     */
    String editonly="";
    public MainCookbookType(){
        this.setTitle("食谱分类管理");
        this.setModal(true);
        this.setSize(width,height);
        this.setLocationRelativeTo(null);
        this.setResizable(false);
        this.setLayout(null);
        JPanel panelTop = new JPanel(null);
        JLabel searchlabel=new JLabel("分类名称：");
        panelTop.add(searchlabel);searchlabel.setBounds(3, 3, 80, 30);
        key=new JTextField(12);
        panelTop.add(key);

        search=new JButton("搜索");
        panelTop.add(search);
        add=new JButton("添加");
        panelTop.add(add);
        edit=new JButton("修改");
        panelTop.add(edit);
        delete=new JButton("删除");
        panelTop.add(delete);

        panelTop.setBounds(0, 0, width, 35);
        key.setBounds(66, 3, 100, 30);
        search.setBounds(166+1, 3, 60, 30);
        // The right-hand buttons are 60 pixels wide, with 3-pixel gaps between them. For example,
        // add starts at 500-180-18=302, edit at 365 and delete at 428, ending 12 pixels short of
        // the width.
        add.setBounds(width-60*3-18,3,60,30);
        edit.setBounds(width-60*2-15,3,60,30);
        delete.setBounds(width-60*1-12,3,60,30);
        this.getContentPane().add(panelTop);



        //表格
        tablemodel=new DefaultTableModel();
        tablemodel.addColumn("分类名称");
        tablemodel.addColumn("排序");
        // This must come after key is created, because loaddata reads its text. Only the model is
        // needed, not the table.
        loaddata();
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
        TableColumn column = menueds.getColumnModel().getColumn(0);
        column.setPreferredWidth(300);  //设置列宽

        //表格鼠标事件
        menueds.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if(e.getClickCount()==1){
                    // 获取用户选择的内容
                    int selectedRow= menueds.getSelectedRow();
                    // Index 2 is the only field. The model shows just the first two columns, so
                    // the key is read from data using the row index.
                    if(selectedRow>=0){editonly=data[selectedRow][2];} //记录选中行的编号
                }
            }
        });
        scrollTable = new JScrollPane(menueds);
        scrollTable.setLocation(3,45);
        this.getContentPane().add(scrollTable);



        //初始化完成后调整大小，调整
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent e) {
                int heights=getContentPane().getHeight();   //初始化后重新获取对话框的内容高度
                // There is no bottom button bar here, so the table takes the full height below the
                // 45-pixel top area.
                scrollTable.setSize(width-11,heights-47);     	// 表格位置和大小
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
                new MainCookbookTypeForm("",dialog);
            }
        });
        edit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                 if(editonly.equals("")){         //未选择
                     GB.alert("请选择一行数据");
                }else{
                     new MainCookbookTypeForm(editonly,dialog);
                }

            }
        });
    // Works only on a selected row, and deletes only when the two-argument GB.alert returns 2.
    delete.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            if(editonly.equals("")){         //未选择
                GB.alert("请选择一行数据");
            }else{
                if(GB.alert("提示","确定要删除吗？")== 2){
                    Db db=new Db();
                    // Removes the row whose only equals editonly. On "ok", loaddata refreshes the
                    // table and also clears editonly, so the deleted key is not acted on again.
                    String err=db.delete("cookbooktype", "only='"+editonly+"'");
                    if(err.equals("ok")){
                        GB.alert("删除成功");
                        loaddata();
                    }else{
                        GB.alert(err);
                    }
                }
            }

        }
    });


    this.setVisible(true);
}
    /**
     * Reloads categories that match the trimmed keyword, highest order first, once the keyword
     * passes GB.sqlfilter.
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
        String[] fields={"name","order","only"};
        data=db.select("cookbooktype",fields,where);
        tablemodel.getDataVector().clear();//清空表格数据
        tablemodel.fireTableDataChanged();
        // The selection is reset because row indexes from before the reload may no longer point to
        // the same category.
        editonly="";
        if(data == null){
            GB.alert(db.error);
            return;
        }
        for (int i = 0; i < data.length; i++) {
            tablemodel.addRow(data[i]);
        }


    }
}
