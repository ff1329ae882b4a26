/*
 * Program entry point. It records the working directory, asks Registry.GenuineVersion which screen
 * to show, and otherwise builds the login window. On Login it checks the name, looks up the admin
 * row through Db, and compares the stored hash with GB.md5 of the typed password. It then fills
 * GB's session fields, records the login count and time, and swaps this window for Main. A second
 * button opens RestPassword.
 */
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Login {
	static JFrame frame;
	static JTextField userTextField;
	static JPasswordField passwordField;

	public static void main(String[] args) {

		// 获取当前目录
		File currentDirectory = new File("");
		// new File("").getAbsolutePath() resolves to the JVM's working directory.
		GB.CurrentPath = currentDirectory.getAbsolutePath();

		int se = Registry.GenuineVersion();

		// 0 ends main with no window, 2 opens MainGenuineVersion instead, and any other value
		// continues to the login form.
		if (se == 0) {
			return;
		}
		if (se == 2) {
			new MainGenuineVersion();
			return;
		}

		// 创建登陆面板
		JLabel userLabel = new JLabel("登录账号：");
		JLabel pwdLabel = new JLabel("登录密码：");
		userTextField = new JTextField(15);
		passwordField = new JPasswordField(15);
		JButton loginButton = new JButton("立即登录");
		JButton pwdButton = new JButton("找回密码");

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));
		panel.setBounds(40, 40, 300, 200);

		panel.add(userLabel);
		panel.add(userTextField);
		panel.add(pwdLabel);
		panel.add(passwordField);
		panel.add(loginButton);
		panel.add(pwdButton);
		// 修改窗体属性
		frame = new JFrame("登录管理");
		frame.setLayout(null);

		// 设置窗体大小
		frame.setSize(380, 280);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocationRelativeTo(null);
		frame.setResizable(false);

		ImageIcon icon = Images.base64(ImageSrc.icon());
		Image image = icon.getImage();
		frame.setIconImage(image);
		frame.getContentPane().add(panel);
		frame.setVisible(true);

		loginButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String name = userTextField.getText().trim();
				String password = String.valueOf(passwordField.getPassword());
				String[] fields;

				if (name.equals("")) {
					GB.alert("请输入登录账号");
					return;
				}

				// The name is put into a quoted where clause below, so names holding quotes or
				// commas are refused first.
				if (GB.sqlfilter(name)) {
					GB.alert("登录账号不正确");
					return;
				}

				Db db = new Db();
				// The column order here fixes the indexes used below: 0 password, 1 login count, 2
				// type, 3 nickname.
				fields = new String[] { "password", "login", "type", "nickname" };
				String[][] data = db.select("admin", fields, ("name='" + name + "'"));
				if (data == null) {
					GB.alert(db.error);
					return;
				}

				if (data.length < 1) {
					GB.alert("找不到账号");
					return;
				}

				if (password.equals("")) {
					GB.alert("请输入登录密码");
					return;
				}

				// The password is checked only after the account lookup, so an unknown name
				// reports "找不到账号" even when the password is blank.
				if (!data[0][0].equals(GB.md5(password))) {
					GB.alert("密码不正确");
					return;
				}

				GB.LoginType = 0;
				if (data[0][2].equals("店长")) {
					GB.LoginType = 1;
				}
				GB.LoginName = name;
				GB.LoginNickname = data[0][3];

				// A non-numeric login column throws NumberFormatException inside this listener.
				int login = Integer.valueOf(data[0][1]);
				fields = new String[] { "login", "logintime" };
				String[] values = new String[] { String.valueOf(login + 1), String.valueOf(GB.time()) };
				db.update("admin", fields, values, ("name='" + GB.LoginName + "'"));

				// The login frame is only hidden, so its EXIT_ON_CLOSE setting does not fire here.
				frame.setVisible(false);
				Main main = new Main();
				main.setVisible(true);

			}

		});

		// 找回密码
		pwdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RestPassword frame = new RestPassword();
				frame.setVisible(true);
			}
		});

	}

}
