/*
 * Modal dialog that asks for a new password twice, checks it, and passes the GB.md5 value of it to
 * db.update as the admin row's password field, matched by GB.RestPasswordName; on success it
 * clears that name and hides itself.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

// 重置密码时 设置新的密码框
public class RestPasswordSet extends JDialog {

	JPasswordField pnew;
	JPasswordField pok;

	/**
	 * Lets the anonymous listener hide this dialog once the update succeeds.
	 */
	JDialog me = this;
	public RestPasswordSet() {
		setTitle("设置新的密码");
		// Because the dialog is modal, the setVisible(true) call at the end of the constructor
		// blocks until the dialog is hidden or closed.
		setModal(true);
		setSize(300,150);
		setLocationRelativeTo(null);
		setResizable(false);

		JLabel lnew = new JLabel("新的密码：");
		JLabel lok = new JLabel("确认密码：");
		this.pnew = new JPasswordField(15);
		this.pok = new JPasswordField(15);
		JButton bnext = new JButton("确认更改");
		
		
		JPanel panel = new JPanel();
		panel.add(lnew);
		panel.add(this.pnew);
		panel.add(lok);
		panel.add(this.pok);
		panel.add(bnext);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER,20,10));
		getContentPane().add(panel);

		// 确认密码
		bnext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String snew = String.valueOf(pnew.getPassword());
				String sok = String.valueOf(pok.getPassword());

				// Counts chars and runs first, so an empty new password fails here: "abc12" (5) is
				// rejected, and so is any 19-char entry.
				if (snew.length() < 6 || snew.length() > 18) {
					GB.alert("新的密码由6-18个字符组成");
					return;
				}

				if (sok.equals("")) {
					GB.alert("请输入确认密码");
					return;
				}

				if (!sok.equals(snew)) {
					GB.alert("确认密码不正确");
					return;
				}

				//判断成功
				Db db = new Db();
				String fields[] = {"password"};
				String values[] = {GB.md5(sok)};

				// 单引号转义，防止SQL注入
				String error = db.update("admin",fields,values,"name='"+GB.RestPasswordName.replace("'", "''")+"'");
				// Any result other than "ok" is shown as the message and leaves the dialog open
				// with GB.RestPasswordName unchanged.
				if (!error.equals("ok")) {
					GB.alert(error);
					return;
				}
				GB.RestPasswordName = "";
				GB.alert("密码已更改，请用新的密码登录");
				me.setVisible(false);

			}
		});

		this.setVisible(true);
	}

}
