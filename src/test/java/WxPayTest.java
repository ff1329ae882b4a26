import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J8 WeChat payment-code checkout and J2 the purchase dialog, against the WeChat Pay stand-in. */
class WxPayTest extends Seeded {
	static WxPayStandIn wx;

	@BeforeAll
	static void server() throws Exception {
		wx = new WxPayStandIn("stubs/wxpay/wxpay.p12");
	}

	@AfterAll
	static void stop() {
		wx.stop();
	}

	@BeforeEach
	void noTrades() {
		wx.orders().clear();
	}

	/** 系统设置: 开通 with a key pair made here, written as a PKCS8 PEM file and chosen as the key file. */
	static void openWxPay(Main main) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		String body = java.util.Base64.getMimeEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
		Path key = Path.of("target", "apiclient_key.pem").toAbsolutePath();
		Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n" + body + "\n-----END PRIVATE KEY-----\n");
		Ui.menu(main, "系统设置");
		Window sys = Ui.window("系统设置");
		Ui.click(sys, "开通");
		Ui.click(sys, "选择");
		Ui.chooseFile(key.toString());
		Ui.until(() -> Ui.all(sys, JTextComponent.class).get(6).getText().isEmpty() ? null : true);
		assertEquals("修改成功", ManageTest.form("系统设置", "确定", "汇客小馆", "8", "50", "wx123", "1900000001", "SERIAL1"));
	}

	/** Opens table 1 with a dish and guests, and presses 微信付款号结账. */
	static void checkout(Main main) {
		MainGridAttr attr = main.panelright;
		TablesTest.open(main, 1);
		TablesTest.people(attr, "2");
		Ui.alert();
		TablesTest.dish(attr, "米饭", "添加成功");
		Ui.edt(attr.paywx::doClick);
	}

	static Window payWith(String code) {
		Window pay = Ui.window("用户结账支付");
		Ui.fill(pay, 0, code);
		Ui.click(pay, "确定");
		return pay;
	}

	@Test
	void closingUnpaidPaymentFails() throws Exception {
		Main main = TablesTest.login();
		openWxPay(main);
		checkout(main);
		payWith("");
		assertEquals("请扫描微信付款码或输入号码", Ui.alert());
		Window pay = payWith("134567890123456789");
		Ui.until(() -> wx.orders().isEmpty() ? null : true);
		Ui.pause(1500);
		Ui.edt(() -> pay.dispatchEvent(new WindowEvent(pay, WindowEvent.WINDOW_CLOSING)));
		assertEquals("支付失败", Ui.alert());
		assertEquals(1, MainGrid.GetStats("包间", 1));
	}

	@Test
	void paidPaymentCompletesOrder() throws Exception {
		Main main = TablesTest.login();
		openWxPay(main);
		checkout(main);
		payWith("134567890123456789");
		String id = Ui.until(() -> wx.orders().stream().findFirst().orElse(null));
		assertEquals("包间[1]结账", wx.description(id));
		wx.markPaid(id);
		assertEquals("结账成功", Ui.alert());
		assertEquals("现在打印小票吗", Ui.answer(JOptionPane.NO_OPTION));
		assertEquals(List.of("完成", "微信", "1", id), List.of(TablesTest.order("state,mode,paystate,orderid")));
		assertEquals(0, MainGrid.GetStats("包间", 1));
	}

	@Test
	void wxPayMustBeOpened() {
		checkout(TablesTest.login());
		assertEquals("微信支付未开通，请用店长账号进入系统设置里设置", Ui.alert());
	}

	@Test
	void purchaseFailsBeforeSendingAndStaysUnpaid() {
		Ui.trial("31");
		Ui.start();
		Window buy = Ui.window("开通正版");
		Ui.click(buy, "确定");
		assertEquals("请扫描微信付款码或输入号码", Ui.alert());
		Ui.fill(buy, 0, "134567890123456789");
		Ui.click(buy, "确定");
		assertTrue(Ui.alert().startsWith("getToken:SignLoadKey:"));
		assertEquals("", new Registry().get("dod"));
		assertTrue(wx.orders().isEmpty());
	}
}
