import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A fresh database with TablesTest.seed's data before each test; every window closed after. */
abstract class Seeded {

	@BeforeEach
	void seedDb() throws Exception {
		Ui.freshDb();
		TablesTest.seed();
	}

	@AfterEach
	void closeWindows() {
		Ui.closeAll();
	}
}
