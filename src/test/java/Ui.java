import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the program's real windows for the tests: fresh database, trial count, windows, fields, buttons, alerts. */
class Ui {

	static void freshDb() throws Exception {
		Path db = Path.of("target", "test.db");
		Files.deleteIfExists(db);
		Install.main(new String[] { db.toString() });
	}

	static void trial(String count) {
		new Registry().set("tai", GB.abswap(Base64.en(count)));
	}

	static String trialCount() {
		return Base64.de(GB.abswap(new Registry().get("tai")));
	}

	/** Login.main on its own thread, as a modal dialog at start blocks its caller. */
	static void start() {
		new Thread(() -> Login.main(new String[0])).start();
	}

	static void login(String name, String password) {
		Window w = window("登录管理");
		fill(w, 0, name);
		fill(w, 1, password);
		click(w, "立即登录");
	}

	static void closeAll() {
		for (Window w : Window.getWindows()) {
			edt(w::dispose);
		}
	}

	static void edt(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static <T> T get(Callable<T> c) {
		AtomicReference<T> out = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					out.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out.get();
	}

	static <T> T until(Callable<T> c) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T t = get(c);
			if (t != null) {
				return t;
			}
			pause(100);
		}
		throw new AssertionError("timed out");
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static String title(Window w) {
		return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
	}

	static Window find(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && title(w).startsWith(title)) {
				return w;
			}
		}
		return null;
	}

	static Window window(String title) {
		return until(() -> find(title));
	}

	static boolean showing(String title) {
		return get(() -> find(title) != null);
	}

	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				out.add(type.cast(k));
			}
			if (k instanceof Container) {
				out.addAll(all((Container) k, type));
			}
		}
		return out;
	}

	static void fill(Container c, int index, String text) {
		get(() -> {
			all(c, JTextComponent.class).get(index).setText(text);
			return null;
		});
	}

	/** Picks an item in the index-th combo box. */
	static void pick(Container c, int index, String item) {
		get(() -> {
			all(c, JComboBox.class).get(index).setSelectedItem(item);
			return null;
		});
	}

	static String text(Container c, int index) {
		return get(() -> all(c, JTextComponent.class).get(index).getText());
	}

	static AbstractButton button(Container c, String text) {
		return get(() -> all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get());
	}

	static void click(Container c, String text) {
		AbstractButton b = button(c, text);
		edt(b::doClick);
	}

	/** Picks an item of the main window's menus. */
	static void menu(JFrame main, String item) {
		JMenuItem m = get(() -> {
			for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++) {
				for (JMenuItem k : all(main.getJMenuBar().getMenu(i).getPopupMenu(), JMenuItem.class)) {
					if (item.equals(k.getText())) {
						return k;
					}
				}
			}
			return null;
		});
		edt(m::doClick);
	}

	/** Saves or opens a file in the file chooser that is showing. */
	static void chooseFile(String path) {
		JFileChooser fc = until(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && !all((Container) w, JFileChooser.class).isEmpty()) {
					return all((Container) w, JFileChooser.class).get(0);
				}
			}
			return null;
		});
		edt(() -> {
			fc.setSelectedFile(new File(path));
			fc.approveSelection();
		});
	}

	/** A single click on a component, as the mouse gives it. */
	static void mouse(Component c) {
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}

	/** Selects a table row whose first column holds key, then clicks it. */
	static void row(Container c, String key) {
		JTable t = get(() -> all(c, JTable.class).get(0));
		int r = until(() -> {
			for (int i = 0; i < t.getRowCount(); i++) {
				if (key.equals(String.valueOf(t.getValueAt(i, 0)))) {
					return i;
				}
			}
			return null;
		});
		get(() -> {
			t.setRowSelectionInterval(r, r);
			return null;
		});
		mouse(t);
	}

	static JOptionPane pane() {
		return until(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog) {
					List<JOptionPane> p = all((Container) w, JOptionPane.class);
					if (!p.isEmpty()) {
						return p.get(0);
					}
				}
			}
			return null;
		});
	}

	/** Reads the next alert and answers it: OK / 是 with YES, 否 with NO. */
	static String answer(int option) {
		JOptionPane p = pane();
		String msg = String.valueOf(p.getMessage());
		edt(() -> p.setValue(option));
		until(() -> p.isShowing() ? null : true);
		return msg;
	}

	static String alert() {
		return answer(JOptionPane.YES_OPTION);
	}

	/** Answers a choice dialog with one of its options. */
	static String choose(String option) {
		JOptionPane p = pane();
		String msg = String.valueOf(p.getMessage());
		edt(() -> {
			p.setInputValue(option);
			p.setValue(JOptionPane.OK_OPTION);
		});
		until(() -> p.isShowing() ? null : true);
		return msg;
	}

	static String[][] select(String table, String[] fields, String where) {
		return new Db().select(table, fields, where);
	}
}
