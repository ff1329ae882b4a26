import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** J4 password recovery, J11–J18 the management screens, my info, help and about. */
class ManageTest extends Seeded {
	Main main;

	Window open(String item, String title) {
		if (main == null) {
			main = TablesTest.login();
		}
		Ui.menu(main, item);
		return Ui.window(title);
	}

	static List<String> column(Window w, int col) {
		JTable t = Ui.get(() -> Ui.all(w, JTable.class).get(0));
		return Ui.get(() -> {
			List<String> out = new java.util.ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++) {
				out.add(String.valueOf(t.getValueAt(i, col)));
			}
			return out;
		});
	}

	static List<String> search(Window w, String key) {
		Ui.fill(w, 0, key);
		Ui.click(w, "搜索");
		return column(w, 0);
	}

	/** Fills a form's text fields in order and presses its button, answering the alert. */
	static String form(String title, String button, String... texts) {
		Window f = Ui.window(title);
		for (int i = 0; i < texts.length; i++) {
			Ui.fill(f, i, texts[i]);
		}
		Ui.click(f, button);
		return Ui.alert();
	}

	/** Selects a row, presses 删除, confirms, and returns the answer. */
	static String delete(Window w, String key) {
		Ui.row(w, key);
		Ui.click(w, "删除");
		Ui.alert();
		return Ui.alert();
	}

	static String[] row(String table, String fields, String where) {
		String[][] data = Ui.select(table, fields.split(","), where);
		return data.length > 0 ? data[0] : null;
	}

	@Test
	void recoverPassword() {
		new Db().update("admin", new String[] { "pwdProblemType", "pwdProblem" }, new String[] { "我的生日", GB.md5("0101") },
				"name='admin'");
		Ui.trial("0");
		Ui.start();
		Ui.click(Ui.window("登录管理"), "找回密码");
		Window rp = Ui.window("找回密码");
		Ui.pick(rp, 0, "我的生日");
		assertEquals("问题答案不正确", form("找回密码", "下一步", "admin", "0202"));
		Ui.fill(rp, 1, "0101");
		Ui.click(rp, "下一步");
		assertEquals("新的密码由6-18个字符组成", form("设置新的密码", "确认更改", "123", "123"));
		assertEquals("密码已更改，请用新的密码登录", form("设置新的密码", "确认更改", "abcdef", "abcdef"));
		Ui.login("admin", "abcdef");
		Ui.window("汇客收银系统");
	}

	@Test
	void members() {
		Window users = open("会员管理", "会员管理");
		Ui.click(users, "添加");
		assertEquals("会员卡号不能全是数字", form("添加会员", "添加", "12345", "13700000000"));
		assertEquals("手机号已存在", form("添加会员", "添加", "VIP002", "13800000000"));
		assertEquals("添加成功", form("添加会员", "添加", "VIP002", "13700000000"));
		assertEquals(List.of("VIP002"), search(users, "13700000000"));
		assertEquals(List.of("13700000000"), column(users, 1));
		Ui.row(users, "VIP002");
		Ui.click(users, "修改");
		assertEquals("修改成功", form("修改会员", "修改", "VIP003"));
		assertEquals(List.of("VIP003"), search(users, "VIP003"));
		assertEquals("删除成功", delete(users, "VIP003"));
		assertEquals(List.of(), search(users, "VIP003"));
	}

	@Test
	void staff() {
		Window admins = open("员工管理", "员工管理");
		assertEquals(List.of("店长"), column(admins, 2));
		Ui.click(admins, "添加");
		Ui.pick(Ui.window("添加员工"), 0, "员工");
		assertEquals("员工账号已存在", form("添加员工", "添加", "admin", "小王", "654321"));
		assertEquals("添加成功", form("添加员工", "添加", "clerk", "小王", "654321"));
		assertEquals("员工", row("admin", "type", "name='clerk'")[0]);
		Ui.row(admins, "clerk");
		Ui.click(admins, "修改");
		assertEquals("修改成功", form("修改员工", "修改", "clerk", "小李", "654321"));
		assertEquals("小李", row("admin", "nickname", "name='clerk'")[0]);
		assertEquals("删除成功", delete(admins, "clerk"));
		Ui.row(admins, "admin");
		Ui.click(admins, "删除");
		assertEquals("确定要删除＂admin＂吗？", Ui.alert());
		assertEquals("系统创建的账号不能删除", Ui.alert());
		assertEquals(List.of("admin"), column(admins, 0));
	}

	@Test
	void recipeCategories() {
		Window types = open("食谱分类", "食谱分类管理");
		Ui.click(types, "添加");
		assertEquals("排序必需是数字，大的排前面", form("添加食谱分类", "添加", "凉菜", "abc"));
		assertEquals("添加成功", form("添加食谱分类", "添加", "凉菜", "5"));
		Ui.row(types, "凉菜");
		Ui.click(types, "修改");
		assertEquals("修改成功", form("修改食谱分类", "修改", "冷菜", "6"));
		assertEquals(List.of("冷菜"), search(types, "冷"));
		assertEquals("删除成功", delete(types, "冷菜"));
		assertEquals(List.of("热菜"), search(types, ""));
	}

	@Test
	void recipes() {
		Window books = open("食谱管理", "食谱管理");
		Ui.click(books, "添加");
		Ui.pick(Ui.window("添加菜谱"), 0, "热菜");
		assertEquals("单价必需是数字", form("添加菜谱", "添加", "鱼香肉丝", "abc", "3"));
		assertEquals("添加成功", form("添加菜谱", "添加", "鱼香肉丝", "18", "3"));
		assertEquals(List.of("鱼香肉丝", "宫保鸡丁", "米饭"), column(books, 0));
		Ui.row(books, "鱼香肉丝");
		Ui.click(books, "修改");
		assertEquals("修改成功", form("修改菜谱", "修改", "鱼香肉丝", "19", "3"));
		assertEquals(List.of("鱼香肉丝"), search(books, "肉丝"));
		assertEquals(List.of("19"), column(books, 2));
		assertEquals("删除成功", delete(books, "鱼香肉丝"));
		assertEquals(List.of(), search(books, "肉丝"));
		new Db().delete("cookbooktype", "only<>''");
		Ui.click(books, "添加");
		assertEquals("请选择分类", form("添加菜谱", "添加", "凉拌黄瓜", "8", "1"));
	}

	@Test
	void areas() {
		Window areas = open("场地管理", "场地管理");
		Ui.click(areas, "添加");
		Ui.pick(Ui.window("添加区域"), 0, "3");
		assertEquals("添加成功", form("添加区域", "添加", "露台"));
		Ui.until(() -> ((javax.swing.DefaultComboBoxModel<?>) main.region.getModel()).getIndexOf("露台") > 0 ? true : null);
		Ui.edt(areas::dispose);
		TablesTest.area(main, "露台");
		assertEquals(List.of("1", "2", "3"), TablesTest.desks(main));
		TablesTest.open(main, 1);
		areas = open("场地管理", "场地管理");
		Ui.row(areas, "露台");
		Ui.click(areas, "修改");
		assertEquals("还有在餐订单不能修改名称", form("修改区域", "修改", "阳台"));
		Ui.edt(Ui.window("修改区域")::dispose);
		assertEquals("还有在餐订单不能删除", delete(areas, "露台"));
		assertEquals("露台", row("area", "name", "name='露台'")[0]);
	}

	@Test
	void shopSettings() {
		new Db().delete("system", "only<>''");
		Window sys = open("系统设置", "系统设置");
		Ui.click(sys, "关闭");
		assertEquals("折扣的值应为1-10", form("系统设置", "确定", "汇客小馆", "11", "30"));
		assertEquals("保存成功", form("系统设置", "确定", "汇客小馆", "9", "30"));
		sys = open("系统设置", "系统设置");
		assertEquals(List.of("汇客小馆", "9", "30"), List.of(Ui.text(sys, 0), Ui.text(sys, 1), Ui.text(sys, 2)));
		Ui.click(sys, "开通");
		assertEquals("请选择密钥(apiclient_key.pem)的文件和路径",
				form("系统设置", "确定", "汇客小馆", "9", "30", "wx123", "1900000001", "SERIAL1"));
		assertEquals("0", row("system", "open", "only<>''")[0]);
	}

	@Test
	void myInfo() {
		Window info = open("我的信息", "我的信息");
		List<String> labels = Ui.get(() -> Ui.all(info, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList()));
		assertTrue(labels.containsAll(List.of("admin", "店长", "1次")), labels.toString());
		Ui.fill(info, 0, "老板");
		Ui.click(info, "修改");
		assertEquals("修改成功", Ui.alert());
		assertEquals("老板", row("admin", "nickname", "name='admin'")[0]);
		Ui.click(info, "修改密码");
		assertEquals("密码已更改，请用新的密码登录", form("设置新的密码", "确认更改", "newpass", "newpass"));
		assertEquals(GB.md5("newpass"), row("admin", "password", "name='admin'")[0]);
		Ui.click(info, "密码问答");
		Ui.pick(Ui.window("设置密码问答"), 0, "我的奖品");
		assertEquals("更改成功", form("设置密码问答", "确定", "一等奖"));
		assertEquals(List.of("我的奖品", GB.md5("一等奖")), List.of(row("admin", "pwdProblemType,pwdProblem", "name='admin'")));
	}

	@Test
	void helpAndAbout() throws Exception {
		Path opened = Path.of("target", "opener.log");
		Files.deleteIfExists(opened);
		main = TablesTest.login();
		Ui.menu(main, "使用说明");
		Ui.until(() -> Files.exists(opened) ? true : null);
		assertEquals(new File("help").getAbsolutePath(), Files.readString(opened).trim());
		Ui.menu(main, "关于软件");
		assertEquals("名称：汇客收费系统\n版本：1.0.0\n状态：还可以试用29次", Ui.alert());
	}
}
