import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J1: the trial check at start. */
class StartTest {

	@BeforeEach
	void db() throws Exception {
		Ui.freshDb();
	}

	@AfterEach
	void close() {
		Ui.closeAll();
	}

	@Test
	void noTrialStateIsRefused() {
		new Registry().set("tai", "");
		Ui.start();
		assertEquals("使用权限已损坏，无法启动", Ui.alert());
		Ui.pause(500);
		assertFalse(Ui.showing("登录管理"));
	}

	@Test
	void trialCountOpensLoginAndCounts() {
		Ui.trial("0");
		Ui.start();
		Ui.window("登录管理");
		assertEquals("1", Ui.trialCount());
	}

	@Test
	void trialOverShowsPurchase() {
		Ui.trial("31");
		Ui.start();
		Ui.window("开通正版");
		assertFalse(Ui.showing("登录管理"));
		assertEquals("31", Ui.trialCount());
	}
}
