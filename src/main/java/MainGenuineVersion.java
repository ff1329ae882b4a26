/*
 * Modal dialog that collects a WeChat payment code and charges the fixed copewith amount through
 * WxPay. The button validates the code, swaps the input panel for a waiting panel and starts
 * DoEvents with this dialog as the Callback. onSuccess then submits the micropay and waits for its
 * result. On success it writes an encoded marker to the Registry under "dod" and opens Main; on
 * any failure it restores the input panel so the user can retry.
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

public class MainGenuineVersion extends JDialog implements Callback{
	
	JTextField tname;
	
	MainGenuineVersion me;
	
	JPanel panel;
	JPanel waitfor;
	JLabel waitforname;
	
	/**
	 * Price in yuan, shown on the label and sent in cents.
	 */
	double copewith=288.00;
	
	/**
	 * Carries the code entered in the button handler over to onSuccess.
	 */
	String textname="";
	
	WxPay pay;
	
	@Override
	public void onSuccess(){
		
	    String orderid = String.valueOf(GB.times())+"wx";
	    
        try {
        	
            // The amount is sent in cents: 288.00*100 rounds to "28800", and Math.round absorbs
            // any floating-point drift.
            String se = pay.MicroPay("me", "汇客收费系统-开通正版", orderid, textname, String.valueOf(Math.round(copewith*100)), "001");
            
            if(se.equals("ok")){
            	
            	// This shared flag is set before waiting; closing the window clears it.
            	pay.WaitPayState=true;
                int rse = pay.WaitPay("me",orderid);
                
                if(rse==1){
                	
                	GB.alert("支付成功，正版已开通");
                	me.setVisible(false);
                	Registry sa=new Registry();
                	String oi="2";
            		// The stored value is Base64-encoded and then passed through GB.abswap, so the
            		// registry does not hold the plain string.
            		oi = java.util.Base64.getEncoder().encodeToString(oi.getBytes());
            		oi=GB.abswap(oi);
                	sa.set("dod",oi);
                	new Main();
                	// Returning skips the panel restore below, since the dialog is already hidden.
                	return;
                	
                }else{
                	GB.alert("支付失败");
                }
                
            }else{
            	GB.alert(se);
            }
            
        } catch (Exception e2) {
            GB.alert(e2.getMessage());
        }
        	
        // Reached after a failed payment, an error text or an exception; the input panel is shown
        // again.
        getContentPane().remove(waitfor);
        getContentPane().add(panel);
        panel.revalidate();
        panel.repaint();
	}

	public MainGenuineVersion() {
		
		me=this;
		setTitle("开通正版，当前版本："+GB.version());
		setModal(true); // 设置对话框为模态
		setSize(300, 220); // 设置窗口大小
		setLocationRelativeTo(null); // 设置窗口居中显示
		setResizable(false);// 窗体大小不可调整
		
		pay = new WxPay();

		JLabel lmoney=new JLabel("￥"+copewith);
		lmoney.setForeground(Color.RED);
		lmoney.setFont(new Font("Serif", Font.BOLD, 25));
		lmoney.setPreferredSize(new Dimension(300, 35));
		lmoney.setHorizontalAlignment(JTextField.CENTER);
		
		JLabel lname=new JLabel("请扫描微信付款码或输入号码");
		tname = new JTextField(15); // 创建文本框
		tname.setPreferredSize(new Dimension(100, 30));
		tname.setHorizontalAlignment(JTextField.CENTER);
		JButton bnext=new JButton("确定");
		bnext.setPreferredSize(new Dimension(100, 30));
		
		// 创建面板并添加标签和文本框
		panel = new JPanel();
		panel.add(lmoney);
		panel.add(lname);
		panel.add(tname);
		panel.add(bnext);
		// 设置面板布局（居中）
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
		getContentPane().add(panel);
		
		// 等待
        waitfor = new JPanel(null);
        waitforname = new JLabel("支付中，请稍待", JLabel.CENTER);
        waitforname.setSize(new Dimension(300, 30));
        waitforname.setLocation(0, 80);
        waitfor.add(waitforname);

		bnext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				String sname = tname.getText().trim();textname=sname;

				if (sname.length()<1){
				   GB.alert("请扫描微信付款码或输入号码");return ;
				}
				
				if(GB.sqlfilter(sname)){GB.alert("付款码不能有特殊字符");return;}
				
				// The waiting panel is added before the input panel is removed, then revalidated
				// so the swap is painted at once.
				getContentPane().add(waitfor);
                getContentPane().remove(panel);
                waitfor.revalidate();
                waitfor.repaint();
                
                new DoEvents(1,me);

			}
		});
		
		me.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent e) {
		    	System.out.println("Dialog is closing...");
		    	// Clearing the flag ends the wait in WxPay, and System.exit closes the whole
		    	// application, not just the dialog.
		    	pay.WaitPayState=false;
		    	me.dispose();
		    	System.exit(0);
		    }
		});

	setVisible(true); // 显示对话框
	}
}
