/*
 * Builds a modal dialog that adds a cookbook entry or, when editonly is non-empty, edits the entry
 * whose only key equals it. The constructor fills the category combo box from cookbooktype rows,
 * prefills the fields in edit mode, lays out the panel and then blocks in setVisible(true). The
 * button listener validates the input. It then either updates the row matching edit or inserts a
 * row under a fresh key. On success it hides the dialog and calls mainCookbook.loaddata() so the
 * caller's list reloads.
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
import javax.swing.JTextField;

public class MainCookbookForm extends JDialog {

    JComboBox ctype;
    JTextField tname,tprice,torder;
    /**
     * The anonymous listener cannot use `this` for the dialog, because there it means the
     * listener, so it hides the form through this reference.
     */
    JDialog dialog=this;
    /**
     * An empty edit means add mode. Edit mode also uses edit in the duplicate-name query, so an
     * entry being renamed is not counted as a clash with itself.
     */
    String edit;
    MainCookbook mainCookbook;
    public MainCookbookForm(String editonly, MainCookbook cookbook) {
        this.edit=editonly;
        this.mainCookbook=cookbook;
        if(edit.length()>0){this.setTitle("修改菜谱");}else{      this.setTitle("添加菜谱");}
        //设置模态
        this.setModal(true);
        // The dialog is modal, so the setVisible(true) at the end of the constructor does not
        // return until the form is hidden.
        this.setSize(300, 220);
        this.setLocationRelativeTo(null);   // 居中排列
        this.setResizable(false);
        final JLabel ltype=new JLabel("所属分类：");
        JLabel lname=new JLabel("菜谱名称：");
        JLabel lprice=new JLabel("　　单价：");
        JLabel lorder=new JLabel("　　排序：");


        //获取所有分类
        String[] fields={"name"};                        //查询字段
        String[][] data;                                    //返回的数据

        Db db=new Db();
        // Only categories with a non-empty only value are listed, highest order first. A null
        // result shows db.error and returns before setVisible, so the dialog is never shown.
        data=db.select("cookbooktype",fields, "only<>'' order by `order` desc");
        if(data == null){GB.alert(db.error);
        return;}
        int l=data.length;
        // types has one extra slot: index 0 holds the placeholder, and row i-1 of data goes to
        // index i. For example, 3 categories give a 4-item array.
        String[] types=new String[l+1];
        types[0]="请选择";
        for (int i=1; i<=l;i++){
        types[i] = data[i-1][0];
        }
        ctype = new JComboBox(types);               //初始化下拉框
        Dimension size = new Dimension(170,30);          //定义大小
        ctype.setPreferredSize(size);//设置下拉框大小

        tname=new JTextField(15);
        tprice=new JTextField(15);
        torder=new JTextField(15);

        if(edit.length()>0){
            //修改状态，读取该菜谱的信息
            fields =new String[]{"name","price","order","type"};//数据库字段
            data = db.select("cookbook",fields,"only='"+edit+"'");
            if(data == null){GB.alert(db.error);
            return;}

            // If no row matches edit, the fields stay blank. setSelectedItem on this non-editable
            // combo ignores a name that is not in the list, so the placeholder stays selected.
            if(data.length>=1){
            tname.setText(data[0][0]);
            tprice.setText(data[0][1]);
            torder.setText(data[0][2]);
            ctype.setSelectedItem(data[0][3]);
            }

            }

        JButton bnext=new JButton("添加");
        if(edit.length()>0){bnext.setText("修改");}//设置按钮上文字

            bnext.setPreferredSize(new Dimension(100, 30));//设置按钮大小
            JPanel panel=new JPanel();
            panel.add(ltype);
            panel.add(ctype);
            panel.add(lname);
            panel.add(tname);
            panel.add(lprice);
            panel.add(tprice);
            panel.add(lorder);
            panel.add(torder);
            panel.add(bnext);


            // A 300-pixel-wide FlowLayout with 20-pixel gaps wraps each label and field pair onto
            // its own row, with the button last.
            panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
            getContentPane().add(panel);


        bnext.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {//提交按钮点击事件

        String type=(String)ctype.getSelectedItem();

        String name=tname.getText().trim();
        String price=tprice.getText().trim();
        String order=torder.getText().trim();

        // The placeholder counts as no selection, so the user must pick a real category.
        if(type.equals("请选择")) {
        GB.alert("请选择分类");
        return;
        }

        // The trimmed name must be 1 to 18 characters long. Anything GB.sqlfilter flags is
        // rejected next.
        if ((name.length()<1)||(name.length()>18)) {
        GB.alert("菜谱名称由1-18个字符组成");return;
        }
        if (GB.sqlfilter(name)) {
        GB.alert("菜谱名称不能有特殊字符");return;}
        Db db=new Db();
        String[] fields={"name"};
        //检查菜谱名称是否已存在
        String[][] data=db.select("cookbook",fields, "name='"+name+"' and only<>'"+edit+"'");
        if(data == null){GB.alert(db.error);
        return;}
        if(data.length>=1){GB.alert("菜谱名称已存在");return;}

        if ((name.length()<1)||(name.length()>18)) {
        GB.alert("菜谱名称由1-18个字符组成");return;
        }
        // Price and order must fit [0-9]+(\.[0-9]+)?. For example, "12.5" fits, while "-1", ".5"
        // and "1." do not.
        if (!GB.matchs("[0-9]+(\\.[0-9]+)?",price)) {  GB.alert("单价必需是数字");return;}
        if (!GB.matchs("[0-9]+(\\.[0-9]+)?",order)) {  GB.alert("排序必需是数字，大的排前面");return;}

        // An update counts as successful only when the returned string is exactly "ok". Any other
        // string is shown as the error, and the dialog stays open.
        if(edit.length()>0){//修改
                //更新数据库
                fields =new String[]{"type","name","price","order"};//数据库字段
                String[] values={type,name,price,order};//数据库值
                String updateok=db.update("cookbook",fields,values, "only='"+edit+"'");//第二个参数是字段，第三个是数据，第四个是查询条件
                if(updateok.equals("ok")){
                GB.alert("修改成功");
                //关闭窗口
                dialog.setVisible(false);
                //重新加载列表
                mainCookbook.loaddata();
                }else{
                GB.alert(updateok);
                }
        }else{
        //检查编号是否已经存在
        String only=String.valueOf(GB.times());
        fields=new String[]{"only"};
        data=db.select("cookbook",fields, "only='"+only+"'");
        if(data == null){GB.alert(db.error);
        return;}
        if(data.length>=1){GB.alert("编号已存在，请重新提交!");return;}


        //没有，写入到数据库
        fields =new String[]{"type","name","price","order","only","time","admin","adminnickname"};//数据库字段

        // Besides the form values, the insert stores GB.time() and the login name and nickname
        // held in GB.
        String[] values={type,name,price,order,only, String.valueOf(GB.time()),GB.LoginName,GB.LoginNickname};//数据库值
        String insertok=db.insert("cookbook", fields,values);//第二个参数是字段列表，第三个参数是字段值列表
        if(insertok.equals("ok")){

        GB.alert("添加成功");
                //关闭窗口
        dialog.setVisible(false);
                //重新加载列表
        mainCookbook.loaddata();
        }else{
        GB.alert(insertok);
        }

        }

        }
        });








        // The constructor blocks here until a successful save or a close hides the dialog.
        this.setVisible(true);
        }
        }
