import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J9: the receipt goes through the print system to the stand-in printer (stubs/printer.sh). */
class PrintTest extends Seeded {
	static final Path RECEIPTS = Path.of(System.getenv().getOrDefault("RECEIPTS", "/tmp/receipts.txt"));

	@Test
	void cashCheckoutPrintsReceipt() throws Exception {
		long before = Files.exists(RECEIPTS) ? Files.size(RECEIPTS) : 0;
		Main main = TablesTest.login();
		MainGridAttr attr = main.panelright;
		TablesTest.open(main, 1);
		TablesTest.people(attr, "2");
		Ui.alert();
		TablesTest.dish(attr, "宫保鸡丁", "添加成功");
		TablesTest.dish(attr, "米饭", "添加成功");
		TablesTest.member(attr, "VIP001", "更改成功");
		Ui.edt(attr.paycash::doClick);
		Ui.alert();
		assertEquals("结账成功", Ui.alert());
		assertEquals("现在打印小票吗", Ui.alert());
		assertEquals("打印发送完毕", Ui.alert());
		String receipt = Ui.until(() -> {
			byte[] all = Files.exists(RECEIPTS) ? Files.readAllBytes(RECEIPTS) : new byte[0];
			String s = new String(all, (int) Math.min(before, all.length), (int) Math.max(0, all.length - before), "UTF-8");
			return s.contains("会员结账") ? s : null;
		});
		for (String part : new String[] { "汇客小馆", "宫保鸡丁", "￥20", "米饭", "￥2", "合计：2件，￥22.0", "会员结账：￥17.6" }) {
			assertTrue(receipt.contains(part), part + " in " + receipt);
		}
		assertTrue(receipt.matches("(?s).*￥20 +1 +￥20\\.0.*"), receipt);
	}

	static String outOnly(String only) {
		Ui.edt(() -> Print.OutOnly(only));
		return Ui.alert();
	}

	@Test
	void receiptNeedsStoreNamePaymentAndItems() {
		TablesTest.insert("order", "only,area,desk,state,time", "open", "大厅", "1", "在餐", "1");
		TablesTest.insert("orderitem", "only,parentonly,name,price,number", "i1", "open", "米饭", "2", "1");
		TablesTest.insert("order", "only,area,desk,state,time,paystate,paytime", "empty", "大厅", "2", "完成", "1", "1", "1");
		assertEquals("该订单未支付", outOnly("open"));
		assertEquals("该订单没有收费项目", outOnly("empty"));
		new Db().delete("system", "only<>''");
		assertEquals("店铺名称没设置，请用店长账号登录设置", outOnly("empty"));
	}
}
