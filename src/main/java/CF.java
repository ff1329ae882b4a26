/*
 * Static helpers for the Swing side of the program: finding a file's parent folder, opening a file
 * or folder with the system's default handler, writing text to a file, testing whether a file or
 * folder exists, and asking the user for a path through a file chooser. The methods share no state
 * and can be called in any order. Most report their outcome as a string: "ok" on success or an
 * exception message. The existence checks answer "in"/"no" and 1/0. The two dialogs return the
 * chosen absolute path, or "" when the user does not approve.
 */
import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 文件操作类
 */
public class CF {

	/**
	 * 获取父目录
	 */
	public static String GetPath(String file) {
		// Uses File.getParent, which returns null when the path has no parent part; for example
		// "a.txt" yields null. Callers must handle that case.
		File file2 = new File(file);
		String parentPath = file2.getParent();
		return parentPath;
	}

	/**
	 * 打开目录
	 */
	public static String OpenPath(String path) {
		File file = new File(path);
		// Both the Desktop class and its OPEN action must be supported, otherwise a fixed message
		// is returned. Desktop.open throws IllegalArgumentException for a path that does not
		// exist, and that exception is not caught here.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.open(file);
				return "ok";
			} catch (IOException e) {
				return e.getMessage();
			}
		}
		return "打不开desktop控件";
	}

	/**
	 * 使用系统默认程序打开文件
	 */
	public static String OpenFile(String file) {
		// Same checks and outcomes as OpenPath, written with a null check instead of a nested
		// test.
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
			File file2 = new File(file);
			try {
				desktop.open(file2);
				return "ok";
			} catch (IOException e) {
				return e.getMessage();
			}
		}
		return "无法打开desktop控件";
	}

	public static String Writer(String file, String content) {
		// FileWriter replaces any existing content with the platform's default charset.
		// Try-with-resources closes the writer, so an error raised while flushing on close also
		// lands in the catch.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		} catch (IOException e) {
			return e.getMessage();
		}
		return "ok";

	}

	/**
	 * 判断文件是否存在
	 */
	public static String CheckFile(String file) {
		File file2 = new File(file);
		// A directory with this name counts as "no", so only regular files and other non-directory
		// entries give "in".
		if (file2.exists() && !file2.isDirectory()) {
			return "in";
		}
		return "no";
	}

	/**
	 * 判断目录是否存在
	 */
	public static int CheckPath(String file) {
		File file2 = new File(file);
		if (file2.exists() && file2.isDirectory()) {
			return 1;
		}
		return 0;
	}

	/**
	 * 另存为
	 */
	public static String ShowSaveDialog(String title, String pfilter) {
		JFileChooser fileChooser = new JFileChooser();
		// 设置对话框标题
		fileChooser.setDialogTitle(title);
		// 设置确认按钮文字
		fileChooser.setApproveButtonText("保存");
		// 设置文件选择模式
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// 设置文件过滤器
		FileNameExtensionFilter filter = new FileNameExtensionFilter("*." + pfilter, pfilter);
		// The filter is labelled "*.ext" and accepts one extension only. It limits what is listed,
		// but it does not add that extension to a name the user types.
		fileChooser.setFileFilter(filter);
		// 显示对话框
		int result = fileChooser.showSaveDialog(null);
		// 判断用户操作
		if (result == JFileChooser.APPROVE_OPTION) {
			// 获取用户选择的文件路径
			File fileToSave = fileChooser.getSelectedFile();
			// getSelectedFile returns the name as typed, so the returned path can lack the
			// filter's extension.
			return fileToSave.getAbsolutePath();
		}

		return "";
	}

	/**
	 * 打开文件
	 */
	public static String ShowOpenDialog(String title, String pfilter) {
		JFileChooser fileChooser = new JFileChooser();
		// 设置对话框标题
		fileChooser.setDialogTitle(title);
		// 设置确认按钮文字
		fileChooser.setApproveButtonText("打开");
		// 设置文件选择模式
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// 设置文件过滤器
		FileNameExtensionFilter filter = new FileNameExtensionFilter("*." + pfilter, pfilter);
		fileChooser.setFileFilter(filter);
		// 显示对话框
		int result = fileChooser.showOpenDialog(null);
		// 判断用户操作
		if (result == JFileChooser.APPROVE_OPTION) {
			// 获取用户选择的文件路径
			File fileToSave = fileChooser.getSelectedFile();
			return fileToSave.getAbsolutePath();
		}
		return "";
	}
}
