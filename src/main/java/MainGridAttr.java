/*
 * A Swing panel that shows and edits the open order (state '在餐') for one area and desk number.
 * SetGrid stores the selection in sarea and sgrid, and LoadData then rebuilds the item table, the
 * total line and the member and people fields from the "order" and "orderitem" tables. Each button
 * handler first checks that sarea and sgrid are set, changes the stored order, and calls LoadData
 * again so the display and the cached totals match. The cash and WeChat checkout paths both use
 * Check, which relies on paymoney from the last LoadData.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class MainGridAttr extends JPanel {

	JLabel area;
	JLabel number;
	JTextField people;
	JButton btnpeople;
	JScrollPane scrollTable;
	JTextField total;
	DefaultTableModel tablemodel;
	JButton menuadd;
	JButton menucut;
	JTable menueds;
	JTextField usertext;
	JButton userhelp;
	JButton cancel;
	JButton userok;
	
	/**
	 * Selected area; the empty string means no selection, and every handler refuses to act while
	 * it is empty.
	 */
	String sarea = "";
	/**
	 * Selected desk number; any value below 1 means no desk is chosen.
	 */
	int sgrid = 0;
	/**
	 * Rows are name, price, number and only, in the same order as the table rows, so a table row
	 * index is also an index into this array.
	 */
	String attrdata[][];//选中餐桌的菜品数据
	/**
	 * The 'only' key of the clicked item row, used by the delete button; LoadData resets it to ""
	 * so a stale selection cannot be deleted after a reload.
	 */
	String editonly = "";
	JButton paycash;
	JButton paywx;
	/**
	 * Lets the anonymous listeners pass this panel to the dialogs they open.
	 */
	MainGridAttr me;
	/**
	 * paymoney, paynumber and usermoney are recomputed by every LoadData; usermoney stays 0 unless
	 * a member is bound and a discount row exists.
	 */
	double paymoney = 0;
	int paynumber = 0;
	double usermoney = 0;
	/**
	 * Kept so cash checkout can refresh the desk map after the order is closed.
	 */
	Main main = null;
	/**
	 * Widgets are added in order to the JPanel's default FlowLayout. The two labels are given the
	 * full panelrightwidth so each takes a row of its own, and the table height is jfh minus 310.
	 */
	public MainGridAttr(int panelrightwidth, int jfh,Main pmain) {
		super();
		this.me = this;
		this.main = pmain;
		area = new JLabel("请选择左边的区域", SwingConstants.CENTER);
		area.setPreferredSize(new Dimension(panelrightwidth, 30));
		this.add(area);
		number = new JLabel("桌/台号", SwingConstants.CENTER);
		number.setFont(new Font("Serif", Font.BOLD, 22));
		number.setPreferredSize(new Dimension(panelrightwidth, 30));
		this.add(number);
		JLabel labelpeople = new JLabel("人数：");
		people = new JTextField(5);
		this.add(labelpeople);
		this.add(people);
		btnpeople = new JButton("确定");
		btnpeople.setPreferredSize(new Dimension(60, 20));
		this.add(btnpeople);
		menuadd = new JButton("加菜");
		menuadd.setPreferredSize(new Dimension(82, 30));
		this.add(menuadd);
		menucut = new JButton("删菜");
		menucut.setPreferredSize(new Dimension(82, 30));
		this.add(menucut);
		// 表格
		tablemodel = new DefaultTableModel();
		tablemodel.addColumn("名称");
		tablemodel.addColumn("单价");
		tablemodel.addColumn("数量");
		tablemodel.addColumn("小计");

		// Cells are read-only, so items change only through the stored rows followed by LoadData.
		menueds = new JTable(tablemodel) {
			public boolean isCellEditable(int rowindex, int columnindex) {
				// 让单元格不能编辑
				return false;
			}
			
		};

		scrollTable = new JScrollPane(menueds);
		scrollTable.setPreferredSize(new Dimension(170, jfh - 310));
		this.add(scrollTable);
		// 设置初始宽度
		TableColumn column = menueds.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);

		total = new JTextField(15);
		total.setText("合计：0件,￥0");
		total.setHorizontalAlignment(SwingConstants.RIGHT);
		total.setEditable(false);
		this.add(total);
		// 底部菜单
		JLabel userlabel = new JLabel("会员：");
		this.add(userlabel);
		usertext = new JTextField(11);		
		this.add(usertext);
		cancel = new JButton("取消");
		cancel.setPreferredSize(new Dimension(100, 30));
		this.add(cancel);
		cancel.setVisible(false);
		userok = new JButton("确定");
		userok.setPreferredSize(new Dimension(100, 30));
		this.add(userok);
		userhelp = new JButton("？");
		userhelp.setPreferredSize(new Dimension(65, 30));
		this.add(userhelp);
		
		// 现金结账
		paycash = new JButton("现金结账");
		paycash.setPreferredSize(new Dimension(170, 30));
		this.add(paycash);
		// 微信付款码
		paywx = new JButton("微信付款号结账");
		paywx.setPreferredSize(new Dimension(170, 30));
		this.add(paywx);
		

		// 如果点击会员帮助
		userhelp.addActionListener(new ActionListener() {// 匿名类
			public void actionPerformed(ActionEvent e) {
				// Each confirm dialog in this class continues only when GB.alert returns 2.
				int se = GB.alert("提示", "确定添加一项开通会员收费吗");
				if(se != 2){
					return;
				}
				
				if (sarea.equals("")) {
					GB.alert("请先选择区域");
					return;
				}
				if (sgrid < 1) {
					GB.alert("请先选择桌/台号");
					return;
				}
				// 先取出费用
				Db db = new Db();	
				String where = " only<>''";						
			
				String newuserfee[]={"newuserfee"};
				String dc[][] = db.select("system", newuserfee, where);				
				if (dc == null) {
					GB.alert(db.error);
					return;
				}
				if (dc.length < 1) {
					GB.alert("会员价未设置，请用店长账号进入菜单>工具>系统设置");
					return;
				}
				// The fee is read from the first row's newuserfee column; a value of zero or below
				// means no fee, so no item is added.
				if(Float.parseFloat(dc[0][0])<=0){
					GB.alert("当前开通会员单价为0，表示不收费");
					return;
				}
				// The fee becomes an ordinary item with quantity "1", so it appears in the table
				// and in the total like any dish.
				String se2 = ToAdd("新开会员费用",dc[0][0],"1");
				if(!se2.equals("ok")){
					GB.alert(se2);
					return;
				}				
				LoadData();
			}
		});

		// 单击表格时记录选中行的编号
		menueds.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// On a single click, the row index maps straight into attrdata; column 3 is the
				// item's 'only' key.
				if (e.getClickCount() == 1) {
					int selectedRow = menueds.getSelectedRow();
					if(selectedRow>=0){
						editonly = attrdata[selectedRow][3];
					}
				}
			}
		});

		menuadd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sarea.equals("")) {
					GB.alert("请先选择区域");
					return;
				}
				if (sgrid < 1) {
					GB.alert("请先选择桌/台号");
					return;
				}
				// The dish selection dialog receives this panel, and the table is reloaded right
				// after the call.
				new MainCookbookSelect(me);
				LoadData();
			}
		});

		menueds.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
					int row = menueds.rowAtPoint(e.getPoint());    //通过鼠标获取悬浮单元格的行和列
					int col = menueds.columnAtPoint(e.getPoint());
					if (!menueds.getValueAt(row, col).toString().isEmpty()) {
						menueds.setToolTipText(menueds.getValueAt(row, col)+"");
					}
			}
		});
		

		btnpeople.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sarea.equals("")) {
					GB.alert("请先选择区域");
					return;
				}
				if (sgrid < 1) {
					GB.alert("请先选择桌/台号");
					return;
				}
				String pe = people.getText();
				// Only digits pass the pattern, so a sign or a decimal point is rejected before
				// the value is parsed. Zero passes the pattern but is caught by the next check.
				if(!GB.matchs("[0-9]+",pe)){
					GB.alert("就餐人数必须是数字");
					return;
				}
				if(Integer.valueOf(pe)<=0){
					GB.alert("就餐人数不能小于1");
					return;
				}
				updateattr("people", pe);
			}
		});

		userok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sarea.equals("")) {
					GB.alert("请先选择区域");
					return;
				}
				if (sgrid < 1) {
					GB.alert("请先选择桌/台号");
					return;
				}
				String userid = usertext.getText();
				if (userid.equals("")) {
					GB.alert("请输入会员号/手机号");
					return;
				}
				// A true result from GB.sqlfilter blocks the input.
				if (GB.sqlfilter(userid)) {
					GB.alert("会员号/手机号不能有特殊字符");
					return;
				}
				Db db = new Db();
				// Exactly 11 digits is treated as a phone number and looked up in the phone column
				// in its encoded form (Base64.en, then GB.abswap). Any other input is looked up in
				// the name column as a card number.
				if (GB.matchs("[0-9]{11}", userid)) {
					String[] fields = { "only" };
					String[][] data = db.select("users", fields, "phone='" + GB.abswap(Base64.en(userid)) + "'");
					if (data == null) {
						GB.alert(db.error);
						return;
					}
					if (data.length < 1) {
						GB.alert("手机号不存在");
						return;
					}
					// The order stores the text as typed, whether phone or card number; on success
					// the field is locked and the cancel button replaces the confirm button.
					String re = updateattr("user", userid);
					if (re.equals("ok")) {
						cancel.setVisible(true);
						userok.setVisible(false);
						usertext.setEnabled(false);
						LoadData();
					}
				} else {
					if (userid.length() < 1 || userid.length() > 20) {
						GB.alert("会员卡号由1-20个字符组成");
						return;
					}
					String[] fields = { "only" };
					String[][] data = db.select("users", fields, "name='" + userid + "'");
					if (data == null) {
						GB.alert(db.error);
						return;
					}
					if (data.length < 1) {
						GB.alert("会员号不存在");
						return;
					}
					String re = updateattr("user", userid);
					if (re.equals("ok")) {
						cancel.setVisible(true);
						userok.setVisible(false);
						usertext.setEnabled(false);
						LoadData();
					}
				}
			}
		});

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sarea.equals("")) {
					GB.alert("请先选择区域");
					return;
				}
				if (sgrid < 1) {
					GB.alert("请先选择桌/台号");
					return;
				}
				// Unbinding writes an empty user. On the next LoadData this drops the member
				// price, because that code branches on the length of the user column.
				String re = updateattr("user", "");
				if (re.equals("ok")) {
					cancel.setVisible(false);
					userok.setVisible(true);
					usertext.setText("");
					usertext.setEnabled(true);
					LoadData();
				}
			}
		});
		menucut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sarea.equals("")) {
					GB.alert("请先选择区域");
					return;
				}
				if (sgrid < 1) {
					GB.alert("请先选择桌/台号");
					return;
				}					
				// editonly is set only by a table click, and every LoadData clears it, so a row
				// must be picked again after each reload.
				if (editonly.equals("")) {
					GB.alert("请选择一行数据");
					return;
				}
				int se = GB.alert("提示", "确定要删除吗？");
				if (se == 2) {
					Db db = new Db();
					String err = db.delete("orderitem", "only='" + editonly + "'");
					if (err.equals("ok")) {
						GB.alert("删除成功");
						LoadData();
					} else {
						GB.alert(err);
					}
				}
			}
		});
		
		//现金结账
		paycash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int se = GB.alert("提示", "确定现金支付吗");
				if(se != 2){
					return;
				}
				// 开始检测
				if(Check() != 0){
					return;
				}
				// 先检测订单号是否存在
				Db db = new Db();
				// The new order id is GB.times() as a string. The select below refuses to continue
				// if an order already has that id.
				String orderid = String.valueOf(GB.times());
				String[] fields = { "orderid" };
				String[][] data = db.select("order", fields, "orderid='" + orderid + "'");
				if (data == null) {
					GB.alert(db.error);
					return;
				}
				if (data.length > 0) {
					GB.alert("订单号已存在，请重新提交!");
					return;
				}
				String time = String.valueOf(GB.time());
				
				// Closing the order sets the state to "完成" and paystate to "1", so the state='在餐'
				// filter in this class no longer matches it; usermoney is written even when it is
				// 0.
				fields = new String[]{"orderid","state","paystate","paytime","mode","usermoney","payadmin","payadminnickname"};
				String values[] = {orderid,"完成","1",time,"现金",String.valueOf(usermoney),GB.LoginName,GB.LoginNickname};
				String updateok = db.update("order", fields, values, "area='"+sarea+"' and desk='"+sgrid+"' and state='在餐'");
				if (!updateok.equals("ok")) {
					GB.alert(db.error);
					return;
				}
				GB.alert("结账成功");
				
				// 刷新一下餐位图
				main.LoadDesk();
				// 刷新自己
				LoadData();	
				
				//提取打印
				checkprintorderid(orderid);		

			}
		});
		paywx.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				//检测微信是否开通
				Db db = new Db();				
				String[] fields = { "open" };				
				// WeChat checkout needs the first system row's open column to equal "1"; a missing
				// row or any other value stops here.
				String[][] se = db.select("system", fields, "only<>''");				
				if (se == null) {
					GB.alert(db.error);
					return;
				}
				if (se.length < 1) {
					GB.alert("微信支付参数未设置，请用店长账号进入系统设置里设置");
					return;
				}
				if(!se[0][0].equals("1")){
					GB.alert("微信支付未开通，请用店长账号进入系统设置里设置");
					return;
				}	
				// 开始检测
				if(Check() != 0){
					return;
				}
				// The payment dialog gets the totals cached by the last LoadData and the desk as a
				// string.
				new MainGridAttrWxPay(paymoney,usermoney,sarea,String.valueOf(sgrid),main,me,paynumber);
			}
		});

	}
	
	//合计检测
	public int Check(){
		// Returns 1 after showing the first failed condition, or 0 when a desk is selected, the
		// cached total is positive and the open order has more than zero people.
		if (sarea.equals("")) {
			GB.alert("请先选择区域");
			return 1;
		}
		if (sgrid < 1) {
			GB.alert("请先选择桌/台号");
			return 1;
		}
		// paymoney comes from the last LoadData, so an order changed elsewhere needs a reload
		// before this check sees it.
		if(paymoney<=0){
			GB.alert("合计金额不正确，请加菜或请刷新窗");
			return 1;
		}
		Db db = new Db();
		// 检测一下人数是否填写
		String[] fields = { "people" };
		String[][] dc = db.select("order", fields,
				"area='" + sarea + "' and desk='" + sgrid + "' and state='在餐'");
		if (dc == null) {
			GB.alert(db.error);
			return 1;
		}
		if (dc.length < 1) {
			GB.alert("找不到开台数据，请重新点击左边桌/台号");
			return 1;
		}
		// A people count of 0 means the count was never confirmed with the button next to the
		// field.
		if(Integer.valueOf(dc[0][0])<=0){
			GB.alert("就餐人数不能小于1，请点击人数右边的确定按钮");
			return 1;
		}
		return 0;
	}
	
	//新开项
	public String ToAdd(String name,String price,String number){
		// Adds one item under the desk's open order and returns the insert result, or an error
		// text; callers treat only "ok" as success.
		Db db = new Db();
		// 先找到餐台数据标识
		String where = " area='" + sarea + "' and desk='" + sgrid + "' and state='在餐'";
		String[] fields = { "only" };
		String dc[][] = db.select("order", fields, where);
		if (dc == null) {
			return db.error;
		}
		if (dc.length < 1) {
			return "找不到数据,请重新打开窗口，或刷新父窗口";
		}
		String parentonly = dc[0][0];

		// The item key is GB.times() as a string; an existing row with the same key aborts the
		// insert instead of creating a duplicate.
		String only = String.valueOf(GB.times());
		fields = new String[] { "only" };
		// 再检测产品标识是否存在
		dc = db.select("orderitem", fields, "only='" + only + "'");
		if (dc == null) {
			return db.error;
		}
		if (dc.length > 0) {
			return "编号已存在，请重新提交!";
		}
		String[] nfields = new String[] { "only", "parentonly", "name", "price", "number", "admin",
				"adminnickname" };
		// Price and number are stored as the strings given; the current login name and nickname
		// are recorded with the item.
		String[] nvalues = { only, parentonly, name, price, number, GB.LoginName, GB.LoginNickname };

		String insertok = db.insert("orderitem", nfields, nvalues);
		return insertok;
	}
	
	/**
	 * Only stores the selection; the caller must call LoadData to show it.
	 */
	public void SetGrid(String parea,int pgrid){
		sarea = parea;
		sgrid = pgrid;
	}

	/**
	 * Returns "ok", "off" when the desk has no open order, or the error text when a select fails.
	 * Every widget and cached value is reset first, so a failed load leaves an empty view.
	 */
	public String LoadData() {		
		paymoney = 0;
		paynumber = 0;
		usermoney = 0;
		editonly = "";
		area.setText(sarea);		
		number.setText(String.valueOf(sgrid));
		usertext.setEnabled(true);
		usertext.setText("");
		people.setText("");
		cancel.setVisible(false);
		userok.setVisible(true);
		// The table rows are cleared in place and listeners are notified before the new rows are
		// added.
		tablemodel.getDataVector().clear();
		tablemodel.fireTableDataChanged();
		total.setText("合计：0件,￥0");		
		// 取出桌位信息
		String where = "area='" + sarea + "' and desk='" + sgrid + "' and state='在餐'";
		where += " order by `time` desc";
		Db db = new Db();
		String[] fields = { "only", "user", "people" };
		String data[][] = db.select("order", fields, where);
		if (data == null) {
			return db.error;
		}
		// With no open order the selection itself is cleared, so later button presses stop at the
		// area check.
		if (data.length < 1) {
			sarea = "";
			sgrid = 0;
			area.setText("请选择左边的区域");		
			number.setText("桌/台号");
			return "off";
		}
		usertext.setText(data[0][1]);
		people.setText(data[0][2]);
		// A non-empty user means a member is bound: the confirm button is swapped for cancel and
		// the field is locked.
		if(data[0][1].length()>0){
			cancel.setVisible(true);
			userok.setVisible(false);
			usertext.setEnabled(false);
		}
		// 取出数据
		where = "parentonly='" + data[0][0] + "'";
		fields = new String[] { "name", "price", "number","only" };
		attrdata = db.select("orderitem", fields, where);
		if (attrdata == null) {
			return db.error;
		}
		int number = 0;
		double money = 0;
		for (int i = 0; i < attrdata.length; i++) {
			String[] row = new String[4];
			row[0] = attrdata[i][0];
			row[1] = attrdata[i][1];
			row[2] = attrdata[i][2];
			// The subtotal is rounded to cents; price 12.5 and number 3 give
			// Math.round(3750)/100.0 = 37.5.
			double subtotal = Math.round(Double.parseDouble(row[1]) * Double.parseDouble(row[2]) * 100) / 100.0;
			row[3] = String.valueOf(subtotal);
			tablemodel.addRow(row);
			number += Integer.valueOf(row[2]);
			// The running total is rounded again after each addition, so floating error cannot
			// build up across rows.
			money = Math.round((money + subtotal) * 100) / 100.0;
		}
		// Without a member only the plain total is shown, for example 合计：3件,￥37.5.
		if(data[0][1].length()<1){
			total.setText("合计：" + number + "件,￥" + money);
		}else{
			float discount = 0;
			fields = new String[]{"discount"};
			String[][] dc = db.select("system", fields, "only<>''");
			if(dc != null){
				if(dc.length>0){
					discount = Float.parseFloat(dc[0][0]);
					// The discount is read on a base of ten: 8.5 gives a factor of 0.85, so a
					// total of 100 becomes a member price of 85.0. A failed or empty select leaves
					// usermoney at 0.
					usermoney = Math.round(money * (discount/10.0) * 100) / 100.0;
				}
			}	
			total.setText("合计：" + number + "件,￥" + money + ",会员价:￥" + String.format("%.2f",usermoney) );
		}
		// Cached for Check and the checkout handlers; a failed select before this point leaves
		// them at the 0 set at the top.
		paymoney = money;
		paynumber = number;
		return "ok";
	}

	/**
	 * 更新开台属性 field:名称，value：数据
	 */
	private String updateattr(String field, String value) {
		// Writes one column of the desk's open order and shows the result. Returns "ok" on
		// success, otherwise "no" after showing the error text.
		Db db = new Db();
		String[] fields = { field };
		String[] values = { value };
		String updateok = db.update("order", fields, values, "area='" + sarea + "' and desk='" + sgrid + "' and state='在餐'");

		if (updateok.equals("ok")) {
			GB.alert("更改成功");
			return "ok";
		} else {
			GB.alert(updateok);
			return "no";
		}
	}
	
	
	//提取打印数据
	public void checkprintorderid(String orderid){
		// Asks first. On confirm, the order's 'only' key is looked up by its order id, and that
		// key is handed to Print.OutOnly.
		int sel = GB.alert("提示", "现在打印小票吗");
		if(sel == 2){ // 2表示确认
			Db db = new Db();
			String[] fields = { "only" };			
			String[][] data = db.select("order", fields, "orderid='" + orderid + "'");
			if (data == null) {
				GB.alert(db.error);
				return;
			}
			if (data.length < 1) {
				GB.alert("打印失败，请到订单管理里打印");
				return;
			}
			Print.OutOnly(data[0][0]);
		}
	}
	
	

}
