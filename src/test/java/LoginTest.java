import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J3: logging in. */
class LoginTest {

	@BeforeEach
	void start() throws Exception {
		Ui.freshDb();
		Ui.trial("0");
		Ui.start();
	}

	@AfterEach
	void close() {
		Ui.closeAll();
	}

	static List<String> tools() {
		JFrame main = (JFrame) Ui.window("汇客收银系统");
		return Ui.get(() -> {
			JMenu tool = main.getJMenuBar().getMenu(1);
			return Ui.all(tool.getPopupMenu(), JMenuItem.class).stream().map(JMenuItem::getText).collect(Collectors.toList());
		});
	}

	@Test
	void managerGetsWholeToolMenu() {
		Ui.login("admin", "123456");
		assertEquals(List.of("订单管理", "会员管理", "员工管理", "食谱分类", "食谱管理", "场地管理", "系统设置"), tools());
		String[][] row = Ui.select("admin", new String[] { "login", "logintime" }, "name='admin'");
		assertEquals("1", row[0][0]);
		assertTrue(GB.time() - Long.parseLong(row[0][1]) < 60);
	}

	@Test
	void staffGetsShortToolMenu() {
		new Db().insert("admin", new String[] { "name", "password", "nickname", "type" },
				new String[] { "clerk", GB.md5("654321"), "小王", "员工" });
		Ui.login("clerk", "654321");
		assertEquals(List.of("订单管理", "会员管理"), tools());
	}

	@Test
	void badLoginsAreRefused() {
		Ui.login("", "123456");
		assertEquals("请输入登录账号", Ui.alert());
		Ui.login("nobody", "123456");
		assertEquals("找不到账号", Ui.alert());
		Ui.login("admin", "");
		assertEquals("请输入登录密码", Ui.alert());
		Ui.login("admin", "wrong1");
		assertEquals("密码不正确", Ui.alert());
		assertFalse(Ui.showing("汇客收银系统"));
	}
}
