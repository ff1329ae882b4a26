/*
 * Shows a modal settings dialog that loads the store settings from the system table, lets the user
 * edit the store name, member discount, membership fee and WeChat payment-code settings, and
 * writes them back. The constructor builds the form and fills it from data[0] if a row exists. It
 * then wires the help buttons and file chooser, and blocks in setVisible until the dialog is
 * hidden. The OK handler validates in order and reads the PEM key through GetPrivateKey only when
 * payment is switched on. It then either updates the loaded row by its only key or inserts a new
 * row. The data array loaded at startup is shared with that handler to choose between update and
 * insert.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MainSystem extends JDialog {

	JDialog me=this;
	JTextField tdiscount,tstore,tuseropen,appid,mchid,serialno,privatekeypath;
	JRadioButton radioopen,radioclose;
	/**
	 * Rows from the system table as read in the constructor, with columns in the order of the
	 * fields array there; the OK handler updates data[0] when any row exists and inserts
	 * otherwise.
	 */
	String data[][];

	public MainSystem() {
		this.setTitle("系统设置");
		// Modal, so the setVisible(true) at the end of the constructor blocks until the dialog is
		// hidden by a successful save or closed.
		this.setModal(true);
		this.setSize(390,420);
		this.setLocationRelativeTo(null);
		this.setResizable(false);
		// Right-aligned FlowLayout with 20px gaps; rows wrap by width, so the preferred sizes and
		// the blank-looking labels below decide which controls share a line.
		this.setLayout(new FlowLayout(FlowLayout.RIGHT,20,10));

		getContentPane().add(new JLabel("店铺名称："));
		tstore=new JTextField(12);
		getContentPane().add(tstore);
		getContentPane().add(new JLabel("　　　   "));

		getContentPane().add(new JLabel("会员折扣："));
		tdiscount=new JTextField(12);
		getContentPane().add(tdiscount);

		getContentPane().add(new JLabel("折　　   "));

		getContentPane().add(new JLabel("开通会员："));
		tuseropen=new JTextField(12);
		getContentPane().add(tuseropen);

		getContentPane().add(new JLabel("元　　   "));


		JLabel l=new JLabel("微信付款码支付：");
		l.setPreferredSize(new Dimension(120,30));
		getContentPane().add(l);

		// Grouping makes the two radio buttons exclusive; neither is selected until loaded data or
		// the user picks one.
		ButtonGroup group = new ButtonGroup();
		radioopen= new JRadioButton("开通");
		radioclose= new JRadioButton("关闭");
		group.add(radioopen);
		group.add(radioclose);
		getContentPane().add(radioopen);
		getContentPane().add(radioclose);

		radioopen.setPreferredSize(new Dimension(60,30));
		radioclose.setPreferredSize(new Dimension(100,30));

		getContentPane().add(new JLabel("APPID："));
		appid=new JTextField(12);
		getContentPane().add(appid);
		JButton appidb=new JButton("？");
		getContentPane().add(appidb);


		getContentPane().add(new JLabel("微信商户号："));
		mchid=new JTextField(12);
		getContentPane().add(mchid);
		JButton mchidb=new JButton("？");
		getContentPane().add(mchidb);

		getContentPane().add(new JLabel("证书序列号："));
		serialno=new JTextField(12);
		getContentPane().add(serialno);
		JButton serialnob=new JButton("？");
		getContentPane().add(serialnob);

		JLabel l3=new JLabel("密钥文件路径：");
		getContentPane().add(l3);
		l3.setPreferredSize(new Dimension(95,30));
		privatekeypath=new JTextField(12);
		getContentPane().add(privatekeypath);
		JButton fileb=new JButton("选择");
		getContentPane().add(fileb);
		fileb.setPreferredSize(new Dimension(48,30));
		// Read-only, so the path can only come from the file chooser; it starts empty even when
		// settings exist, so saving with payment on requires choosing the key file again.
		privatekeypath.setEditable(false);

		JLabel l2=new JLabel("密钥文件如何申请？点击这里了解！");
		l2.setPreferredSize(new Dimension(280,30));
		l2.setCursor(new Cursor(Cursor.HAND_CURSOR));
		l2.setForeground(Color.GRAY);
		getContentPane().add(l2);

		JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER,20,10));
		panel.setPreferredSize(new Dimension(350,50));
		JButton okb=new JButton("确定");
		okb.setPreferredSize(new Dimension(200,30));
		panel.add(okb);
		getContentPane().add(panel);

		Db db=new Db();
		// Index map for data rows: 0 only, 1 discount, 2 appid, 3 mchid, 4 serialno, 5
		// privatekeypath, 6 newuserfee, 7 open, 8 storename; every read below depends on this
		// order.
		String fields[]={"only","discount","appid","mchid","serialno","privatekeypath","newuserfee","open","storename"};
		data=db.select("system", fields, "only<>''");
		// On a null result the constructor returns here, so no listeners are attached and
		// setVisible is never reached.
		if(data==null) {
			GB.alert(db.error);
			return;
		}
		if(data.length>0) {
			tdiscount.setText(data[0][1]);
			// Any open value other than "1" selects the close button.
			if(data[0][7].equals("1")) {
				radioopen.setSelected(true);
			}else {
				radioclose.setSelected(true);
			}
			// The three payment IDs are stored through Base64.en and shown after Base64.de; the
			// stored key column is not loaded back into the form.
			appid.setText(Base64.de(data[0][2]));
			mchid.setText(Base64.de(data[0][3]));
			serialno.setText(Base64.de(data[0][4]));
			privatekeypath.setText("");
			tuseropen.setText(data[0][6]);
			tstore.setText(data[0][8]);
		}

		l2.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1) {
                	String pathstr=GB.CurrentPath + File.separator + "help";
        			// A 0 from CF.CheckPath stops with an alert; any other value opens the help
        			// folder.
        			int rr=CF.CheckPath(pathstr);
        			if (rr==0) {
        				GB.alert("找不到帮助目录");
        				return;
        			}else {
        				CF.OpenPath(pathstr);
        			}
                }
            }
        });

		appidb.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				GB.alert("登录微信公众号或者小程序：账号信息>AppID");
			}
		});

		mchidb.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				GB.alert("登录微信支付平台：我的账号>个人信息>登录账号");
			}
		});

		serialnob.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				GB.alert("登录微信支付平台：账户中心>API安全>验证商户身份>商户API证书>管理证书>证书序列号");
			}
		});

		fileb.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				 String filepath=CF.ShowOpenDialog("*.pem", "pem");
				 // An empty path from the chooser leaves the current field text unchanged.
				 if(filepath.length()>0) {
					 privatekeypath.setText(filepath);
				 }
			}
		});

		okb.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				String discount=tdiscount.getText().trim();
				String sappid=appid.getText().trim();
				String smchid=mchid.getText().trim();
				String sserialno=serialno.getText().trim();
				String sprivatekeypath=privatekeypath.getText().trim();
				String stuseropen=tuseropen.getText().trim();
				String store=tstore.getText().trim();
				// sopen defaults to "0", so an unselected pair counts as closed here; the check
				// further down still rejects that case before saving.
				String sopen="0";
				String privatekey="";
				if(radioopen.isSelected()) {
					sopen="1";
				}
				// Length counts chars after trimming: a 12-character name passes, 13 fails, and an
				// all-space name fails as empty.
				if(store.length()<1 || store.length()>12) {
					GB.alert("店铺名称由1-12个字符组成");
					return;
				}
				if(GB.sqlfilter(store)) {
					GB.alert("店铺名称不能有特殊字符");
					return;
				}

				// Digits only, so "8" passes this and the range check below, while "0", "11",
				// "8.5" or "-1" are rejected.
				if (!GB.matchs("[0-9]+", discount)) {
					GB.alert("会员折扣必须是数字");
					return;
				}
				int idiscount=Integer.valueOf(discount);
				if(idiscount<1 || idiscount>10) {
					GB.alert("折扣的值应为1-10");
					return;
				}
				if(!(radioopen.isSelected() || radioclose.isSelected()) ) {
					GB.alert("请选择开通或者关闭");
					return;
				}
				// The payment fields, key file and membership fee are checked only when payment is
				// switched on; with it off they are saved as entered and privatekey stays empty.
				if(sopen.equals("1")) {
					if(sappid.length()<1) {
						GB.alert("请填写微信小程序APPID或公众号APPID");
						return;
					}
					if(GB.sqlfilter(sappid)) {
						GB.alert("APPID不正确");
						return;
					}
					if(smchid.length()<1) {
						GB.alert("请填写在微信支付平台开通的商户号");
						return;
					}
					if(GB.sqlfilter(smchid)) {
						GB.alert("APPID不正确");
						return;
					}
					if(sserialno.length()<1) {
						GB.alert("请填写商户号对应的序列号");
						return;
					}
					if(GB.sqlfilter(sserialno)) {
						GB.alert("APPID不正确");
						return;
					}
					if(sprivatekeypath.length()<1) {
						GB.alert("请选择密钥(apiclient_key.pem)的文件和路径");
						return;
					}
					if(CF.CheckFile(sprivatekeypath).equals("no")) {
						GB.alert("密钥的文件不存在");
						return;
					}
					if(GB.sqlfilter(sserialno)) {
						GB.alert("APPID不正确");
						return;
					}

					// The key file is read only after the checks above pass; any read error is
					// shown with its message and nothing is saved.
					try {
						privatekey=GetPrivateKey(sprivatekeypath);
					} catch (Exception ex) {
						GB.alert(ex.getMessage());
						return;
					}

					if(stuseropen.length()<1) {
						GB.alert("请输入开通会单价，0表示不收费");
						return;
					}
					if(GB.sqlfilter(stuseropen)) {
						GB.alert("开通会单价不能带有特殊字符");
						return;
					}

				}

				Db db=new Db();
				if(data.length>0) {
					// fields and values are matched by position, so the two arrays must change
					// together; this order differs from the select list in the constructor.
					String fields[]={"discount","appid","mchid","serialno","privatekeypath","open","newuserfee","storename"};
					String values[]={discount,Base64.en(sappid),Base64.en(smchid),Base64.en(sserialno),privatekey,sopen,stuseropen,store};
					// The row is found by the only value read at load time; only the string "ok"
					// counts as success and hides the dialog, which lets the constructor return.
					String updateok=db.update("system", fields, values, "only='"+data[0][0]+"'");
					if(updateok.equals("ok")) {
						GB.alert("修改成功");
						me.setVisible(false);
					}else {
						GB.alert(updateok);
					}
				}else {
					// The new key is GB.times() as text; if a row already uses it the user is
					// asked to submit again rather than overwrite that row.
					String only=GB.times()+"";
					String fields[]= {"only"};
					String found[][]=db.select("system",fields,"only='"+only+"'");
					// A null result from the lookup stops the save and shows db.error.
					if(found==null) {
						GB.alert(db.error);
						return;
					}
					if(found.length>0) {
						GB.alert("编号已存在，请重新提交!");
						return;
					}
					fields=new String[] {
							"only","discount","appid","mchid","serialno",
							"privatekeypath","open","newuserfee","storename"};
					String values[]= {
							only,discount,Base64.en(sappid),Base64.en(smchid),Base64.en(sserialno),privatekey,
							sopen,stuseropen,store};
					String insertok=db.insert("system", fields, values);
					if(insertok.equals("ok")) {
						GB.alert("保存成功");
						me.setVisible(false);
					}else {
						GB.alert(insertok);
					}
				}
			}
		});

		this.setVisible(true);
	}

    // Reads the PEM file and returns the key body without the BEGIN/END lines and line breaks.
    private String GetPrivateKey(String filename) throws Exception {
        BufferedReader br;
        try {
            // A missing file is rethrown as a plain Exception keeping its message, which the OK
            // handler shows in an alert.
            br = new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException e) {
            throw new Exception(e.getMessage());
        }
        try {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // BEGIN and END lines are skipped and the rest trimmed and joined: lines BEGIN,
                // "AB12", "CD34 ", END give "AB12CD34".
                if (line.startsWith("-----BEGIN") || line.startsWith("-----END")) {
                    continue;
                }
                sb.append(line.trim());
            }
            br.close();
            String Data = sb.toString();
            Data = Data.replace("\r", "");
            Data = Data.replace("\n", "");
            return Data;
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
    }

}
