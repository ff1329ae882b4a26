import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J10 order management, and the rules its totals and export rest on. */
class OrderManageTest extends Seeded {

	@BeforeEach
	void orders() {
		String now = String.valueOf(GB.time());
		TablesTest.insert("order", "only,area,desk,state,time,orderid,paystate,paytime,mode,user,usermoney,people",
				"o1", "大厅", "1", "完成", now, "170000000001", "1", now, "现金", "VIP001", "32", "2");
		TablesTest.insert("orderitem", "only,parentonly,name,price,number", "i1", "o1", "宫保鸡丁", "20", "2");
		TablesTest.insert("order", "only,area,desk,state,time,orderid,paystate,paytime,mode,people",
				"o2", "大厅", "2", "完成", now, "170000000002", "1", now, "微信", "1");
		TablesTest.insert("orderitem", "only,parentonly,name,price,number", "i2", "o2", "米饭", "2.5", "1");
	}

	static int rows(MainOrder mo, String key) {
		Ui.fill(mo, 0, key);
		Ui.click(mo, "搜索");
		return Ui.get(() -> mo.menueds.getRowCount());
	}

	@Test
	void findDetailAndExport() throws Exception {
		Main main = TablesTest.login();
		Ui.menu(main, "订单管理");
		MainOrder mo = (MainOrder) Ui.window("订单管理");
		Ui.until(() -> mo.menueds.getRowCount() == 2 ? true : null);
		assertEquals("合计：3件,￥42.5", Ui.get(() -> mo.total.getText()));
		assertEquals(1, rows(mo, "170000000001"));
		assertEquals(1, rows(mo, "VIP001"));
		Ui.get(() -> {
			mo.startdate.setDate(new Date(System.currentTimeMillis() - 40 * 86400000L));
			return null;
		});
		Ui.click(mo, "搜索");
		assertEquals("不能搜索大于31天的数据", Ui.alert());
		Ui.get(() -> {
			mo.startdate.setDate(new Date());
			return null;
		});
		assertEquals(2, rows(mo, ""));

		Ui.row(mo, "170000000001");
		Ui.click(mo, "详情");
		Window info = Ui.window("订单详情");
		List<String> labels = Ui.get(() -> Ui.all(info, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList()));
		assertTrue(labels.containsAll(List.of("￥40.0", "2件", "现金", "VIP001 会员价：￥32", "大厅", "1号")), labels.toString());
		assertEquals("宫保鸡丁", Ui.get(() -> ((MainOrderInfo) info).menueds.getValueAt(0, 0)));
		Ui.edt(info::dispose);

		Path csv = Path.of("target", "orders.csv").toAbsolutePath();
		Path opened = Path.of("target", "opener.log");
		Files.deleteIfExists(csv);
		Files.deleteIfExists(opened);
		Ui.click(mo, "导出");
		Ui.chooseFile(csv.toString());
		assertEquals("导出成功！", Ui.choose("打开文件"));
		String text = Files.readString(csv);
		assertTrue(text.startsWith("区域,桌/台号,单号,状态,金额(￥),数量(件),支付方式,时间,会员卡号,收费项目\n"), text);
		assertTrue(text.contains("\"大厅\",=\"1\",=\"170000000001\",\"完成\",=\"40.0\",=\"2\",\"现金\""), text);
		assertTrue(text.contains("\"VIP001 会员价：￥32\",\"宫保鸡丁 单价：20 数量：2 小计：40.0 \""), text);
		Ui.until(() -> Files.exists(opened) ? true : null);
		assertEquals(csv.toString(), Files.readString(opened).trim());
	}

	@Test
	void csvQuotesNumbersDecimalsAndDates() {
		String[] head = { "a", "b", "c", "d", "e" };
		String[][] data = { { "12", "3.5", "2026-01-02 03:04:05", "2026-01-02 03:04", "x1" }, { "short" } };
		assertEquals("a,b,c,d,e\n=\"12\",=\"3.5\",=\"2026-01-02 03:04:05\",=\"2026-01-02 03:04\",\"x1\"\n",
				Csv.ToCsv(head, data));
		assertEquals("", Csv.ToCsv(new String[0], data));
	}

	@Test
	void moneyAndNumberSumTheItems() {
		Db db = new Db();
		TablesTest.insert("orderitem", "only,parentonly,name,price,number", "i3", "o2", "可乐", "3", "4");
		assertEquals("14.5", MainOrder.GetMoney(db, "o2"));
		assertEquals("5", MainOrder.GetNumber(db, "o2"));
		assertEquals("0", MainOrder.GetMoney(db, "none"));
		assertEquals("0", MainOrder.GetNumber(db, "none"));
	}
}
