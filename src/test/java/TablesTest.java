import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J5 tables board, J6 a table's order, J7 cash checkout. */
class TablesTest extends Seeded {
	Main main;
	MainGridAttr attr;

	static void insert(String table, String fields, String... values) {
		assertEquals("ok", new Db().insert(table, fields.split(","), values));
	}

	/** Areas 大厅 (4 tables) and 包间 (2), two recipes, the shop's settings and a member. */
	static void seed() {
		insert("area", "only,name,desk,time", "a1", "大厅", "4", "1");
		insert("area", "only,name,desk,time", "a2", "包间", "2", "2");
		insert("cookbooktype", "only,name,order", "t1", "热菜", "1");
		insert("cookbook", "only,type,name,price,order", "c1", "热菜", "宫保鸡丁", "20", "2");
		insert("cookbook", "only,type,name,price,order", "c2", "热菜", "米饭", "2", "1");
		insert("system", "only,discount,newuserfee,open,storename", "s1", "8", "50", "0", "汇客小馆");
		insert("users", "only,name,phone,time", "u1", "VIP001", GB.abswap(Base64.en("13800000000")), "1");
	}

	static Main login() {
		Ui.trial("0");
		Ui.start();
		Ui.login("admin", "123456");
		return (Main) Ui.window("汇客收银系统");
	}

	@BeforeEach
	void start() {
		main = login();
		attr = main.panelright;
	}

	static List<String> desks(Main main) {
		return Ui.get(() -> Stream.of(main.panelleftList.getComponents())
				.map(c -> Ui.all((MainGrid) c, JLabel.class).get(0).getText()).collect(Collectors.toList()));
	}

	static void area(Main main, String name) {
		Ui.get(() -> {
			main.region.setSelectedItem(name);
			return null;
		});
	}

	/** Clicks a free table and answers 开台. */
	static void open(Main main, int desk) {
		Component grid = Ui.get(() -> main.panelleftList.getComponent(desk - 1));
		Ui.mouse(grid);
		assertEquals("还未开台，现在开台吗？", Ui.alert());
		Ui.until(() -> main.panelright.sgrid == desk ? true : null);
	}

	static void people(MainGridAttr attr, String n) {
		Ui.get(() -> {
			attr.people.setText(n);
			return null;
		});
		Ui.edt(attr.btnpeople::doClick);
	}

	static void dish(MainGridAttr attr, String name, String expected) {
		Ui.edt(attr.menuadd::doClick);
		Ui.row(Ui.window("食谱管理"), name);
		Ui.click(Ui.window("食谱管理"), "确定");
		assertEquals(expected, Ui.alert());
	}

	static void member(MainGridAttr attr, String id, String expected) {
		Ui.get(() -> {
			attr.usertext.setText(id);
			return null;
		});
		Ui.edt(attr.userok::doClick);
		assertEquals(expected, Ui.alert());
	}

	static String total(MainGridAttr attr) {
		return Ui.get(() -> attr.total.getText());
	}

	static String[] order(String fields) {
		return Ui.select("order", fields.split(","), "desk=1")[0];
	}

	@Test
	void boardShowsAreaAndOpensTables() {
		assertEquals("包间", Ui.get(() -> main.region.getSelectedItem()));
		assertEquals(List.of("1", "2"), desks(main));
		area(main, "大厅");
		assertEquals(List.of("1", "2", "3", "4"), desks(main));
		open(main, 2);
		assertEquals("在餐", Ui.select("order", new String[] { "state" }, "area='大厅' and desk=2")[0][0]);
		assertEquals(1, MainGrid.GetStats("大厅", 2));
		Ui.click(main, "进行中");
		assertEquals(List.of("2"), desks(main));
		Ui.click(main, "空闲");
		assertEquals(List.of("1", "3", "4"), desks(main));
		Ui.click(main, "全部");
		assertEquals(List.of("1", "2", "3", "4"), desks(main));
	}

	@Test
	void orderTakesGuestsDishesAndMembers() {
		open(main, 1);
		people(attr, "");
		assertEquals("就餐人数必须是数字", Ui.alert());
		people(attr, "3");
		assertEquals("更改成功", Ui.alert());
		assertEquals("3", order("people")[0]);
		dish(attr, "宫保鸡丁", "添加成功");
		dish(attr, "宫保鸡丁", "数量增加成功");
		dish(attr, "米饭", "添加成功");
		assertEquals("合计：3件,￥42.0", total(attr));
		Ui.row(attr, "米饭");
		Ui.edt(attr.menucut::doClick);
		assertEquals("确定要删除吗？", Ui.alert());
		assertEquals("删除成功", Ui.alert());
		assertEquals("合计：2件,￥40.0", total(attr));
		member(attr, "VIP001", "更改成功");
		assertEquals("合计：2件,￥40.0,会员价:￥32.00", total(attr));
		Ui.edt(attr.cancel::doClick);
		assertEquals("更改成功", Ui.alert());
		assertEquals("", order("user")[0]);
		member(attr, "13900000000", "手机号不存在");
		member(attr, "13800000000", "更改成功");
		assertEquals("13800000000", order("user")[0]);
		assertEquals("合计：2件,￥40.0,会员价:￥32.00", total(attr));
		Ui.edt(attr.userhelp::doClick);
		assertEquals("确定添加一项开通会员收费吗", Ui.alert());
		Ui.until(() -> attr.menueds.getRowCount() == 2 ? true : null);
		assertEquals("新开会员费用", Ui.get(() -> attr.menueds.getValueAt(1, 0)));
	}

	@Test
	void deleteNeedsALineOfTheTableShown() {
		open(main, 1);
		dish(attr, "米饭", "添加成功");
		open(main, 2);
		dish(attr, "宫保鸡丁", "添加成功");
		Ui.row(attr, "宫保鸡丁");
		Ui.mouse(Ui.get(() -> main.panelleftList.getComponent(0)));
		Ui.until(() -> attr.sgrid == 1 ? true : null);
		Ui.edt(attr.menucut::doClick);
		assertEquals("请选择一行数据", Ui.alert());
		assertEquals(1, Ui.select("orderitem", new String[] { "only" }, "name='宫保鸡丁'").length);
	}

	@Test
	void cashCheckoutFreesTable() {
		open(main, 1);
		dish(attr, "米饭", "添加成功");
		Ui.edt(attr.paycash::doClick);
		assertEquals("确定现金支付吗", Ui.alert());
		assertEquals("就餐人数不能小于1，请点击人数右边的确定按钮", Ui.alert());
		people(attr, "2");
		Ui.alert();
		Ui.edt(attr.paycash::doClick);
		Ui.alert();
		assertEquals("结账成功", Ui.alert());
		assertEquals("现在打印小票吗", Ui.answer(JOptionPane.NO_OPTION));
		String[] paid = order("state,mode,paystate,payadmin");
		assertEquals(List.of("完成", "现金", "1", "admin"), List.of(paid));
		assertEquals(0, MainGrid.GetStats("包间", 1));
		assertTrue(order("orderid")[0].length() > 0);
	}
}
