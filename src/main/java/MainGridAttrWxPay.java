/*
 * Takes a WeChat payment code for a table's bill, charges it, and closes the table's open orders.
 * The constructor builds an input panel and a waiting panel. The confirm button checks the code,
 * makes a new order id, shows the waiting panel and passes this dialog to DoEvents as its
 * Callback. onSuccess runs the micro payment and waits for its result. On success it updates the
 * order rows and refreshes the caller's views; on any failure it restores the input panel.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MainGridAttrWxPay extends JDialog implements Callback{
	JTextField tname;
	MainGridAttrWxPay me;
	
	String area = "";
	String grid = "";
	
	Main main;
	
	double paymoney = 0;
	double usermoney = 0;
	double copewith = 0;
	
	JPanel waitfor;
	JPanel panel;
	JLabel waitforname;
	
	String textname = "";//付款码
	String orderid = "";
	int paynumber = 0;
	
	MainGridAttr attr;
	
	WxPay pay;
	
	@Override
	public void onSuccess() {
		try{
			// The amount is sent in hundredths as a rounded whole number, e.g. copewith 12.5 gives
			// "1250".
			String se = pay.MicroPay("user", area+"["+grid+"]结账", orderid, textname, String.valueOf(Math.round(copewith*100)), "001");
			if(!se.equals("ok")){
				GB.alert(se);
			}else{//等待用户支付
				// The wait flag is set true before waiting; the window-closing handler sets it
				// back to false.
				pay.WaitPayState = true;
				int rse = pay.WaitPay("user", orderid);
				if(rse == 1){
					Db db = new Db();
					String time = String.valueOf(GB.time());
					String[] fields	= {"orderid","state","paystate","paytime","mode","usermoney","payadmin","payadminnickname"};
					String[] values	= {orderid,"完成","1",time,"微信",String.valueOf(usermoney),GB.LoginName,GB.LoginNickname};
					// Every row for this area and desk still in the dining state gets the new
					// order id, paid status, time, WeChat mode and acting login, so several open
					// orders on one table close in one update.
					String updateok = db.update("order", fields, values, "area='"+area+"' and desk='"+grid+"' and state='在餐'");
					if(updateok.equals("ok")){
						GB.alert("结账成功");
						me.setVisible(false);
						main.LoadDesk();
						attr.LoadData();
						attr.checkprintorderid(orderid);
						// Returning here skips the panel restore below, since the dialog is
						// already hidden.
						return;
					}else{
						GB.alert(db.error);
					}
				}
				// Reached when WaitPay gives anything but 1, and also after a failed update, so a
				// database error is followed by this second alert.
				GB.alert("支付失败");
			}
		}catch(Exception e2){
			GB.alert("错误："+e2.getMessage());
		}
		//切换到正常页面
		me.getContentPane().add(panel);
		me.getContentPane().remove(waitfor);
		panel.revalidate();
		panel.repaint();
	}
	
	public MainGridAttrWxPay(final double pmoney,final double pusermoney,final String parea,final String pgrid,final Main pmain,final MainGridAttr pattr,final int ppaynumber){
		me = this;
		main = pmain;
		attr = pattr;
		paynumber = ppaynumber;
		paymoney = pmoney;
		area = parea;
		grid = pgrid;
		usermoney = pusermoney;
		setTitle("用户结账支付");
		setModal(true);
		setSize(300, 220);
		setLocationRelativeTo(null);
		setResizable(false);
		pay = new WxPay();
		// The charge is the user amount when above zero, else the bill total: pmoney 30 with
		// pusermoney 25 charges 25, with pusermoney 0 charges 30.
		copewith = pmoney;
		if(pusermoney>0){
			copewith = pusermoney;
		}
		JLabel lmoney = new JLabel("￥"+copewith);
		lmoney.setForeground(Color.RED);
		lmoney.setFont(new Font("Serif", Font.BOLD, 25));
		lmoney.setPreferredSize(new Dimension(300, 35));
		lmoney.setHorizontalAlignment(JLabel.CENTER);
		
		JLabel lname = new JLabel("请扫描微信付款码或输入号码");
		
		tname = new JTextField(15);
		tname.setPreferredSize(new Dimension(100, 30));
		tname.setHorizontalAlignment(JTextField.CENTER);
		
		JButton bnext = new JButton("确定");
		bnext.setPreferredSize(new Dimension(100, 30));

		panel = new JPanel();
		panel.add(lmoney);
		panel.add(lname);
		panel.add(tname);
		panel.add(bnext);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
		getContentPane().add(panel);
		waitfor = new JPanel(null);
		waitforname = new JLabel("支付中，请稍待",JLabel.CENTER);
		waitforname.setSize(new Dimension(300, 30));
		waitforname.setLocation(0, 80);
		waitfor.add(waitforname);
		bnext.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				String sname = tname.getText().trim();
				if(sname.length() < 1){
					GB.alert("请扫描微信付款码或输入号码");
					return;
				}
				if(GB.sqlfilter(sname)){
					GB.alert("付款码不能有特殊字符");
					return;
				}
				textname = sname;
				
				Db db = new Db();
				// The id is the GB.times() value plus a WX suffix; the select rejects an id
				// already in the order table, and a null result means the query itself failed.
				orderid = String.valueOf(GB.times()) + "WX";
				String[] fields = {"orderid"};
				String[][] data = db.select("order", fields, "orderid='"+orderid+"'");
				if(data==null){
					GB.alert(db.error);
				}else if(data.length>0){
					GB.alert("订单号已存在，请重新提交!");
				}else{
					//切换到等待页面
					getContentPane().add(waitfor);
					getContentPane().remove(panel);
					waitfor.revalidate();
					waitfor.repaint();
					//上线程
					new DoEvents(1,me);
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("Dialog is closing...");
				pay.WaitPayState = false;
				me.dispose();
			}
		});
		// The dialog is modal, so this call blocks until it is hidden or disposed, which is why
		// every listener is attached before it.
		setVisible(true);
	}
}
