/*
 * Shared application state and utilities. The static login fields are filled by Login and read
 * elsewhere, for example by check for role gating. The rest are stateless helpers: Unix-second
 * timestamps and their formatting, date parsing, regex full matching, Swing message and choice
 * dialogs, the password hash, an input character filter and a display-width count.
 */
import com.toedter.calendar.JDateChooser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * GB包
 */
public class GB {
	public static String LoginName = "";
	public static String LoginNickname = "";
	/**
	 * 1 marks the role that check allows; Login sets it when the account type is 店长, and any other
	 * value is 0.
	 */
	public static int LoginType = 0;
	public static String RestPasswordName = "";
	public static String CurrentPath = "";

	/**
	 * 鉴别是否店长
	 */
	public static Boolean check() {
		if (LoginType != 1) {
			alert("您没有该权限");
			return false;
		}

		return true;
	}

	/**
	 * 时间戳
	 */
	public static long time() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 时间戳
	 */
	public static long times() {
		return System.currentTimeMillis();
	}

	/**
	 * Date转时间戳
	 */
	public static long DateToTime(Date date) {
		try {
			// Milliseconds are cut to whole seconds; a null date returns 0 instead of throwing.
			return date.getTime() / 1000;
		} catch (NullPointerException e2) {
			return 0;
		}
	}

	/**
	 * 字符串转Date
	 */
	public static Date StrToDate(String str) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return dateFormat.parse(str);
		} catch (ParseException e) {
		}
		return null;
	}

	/**
	 * 取日期选择器的日期，时分秒置零
	 */
	@SuppressWarnings("deprecation")
	public static Date DateChooser(JDateChooser jdc) {
		Date date = jdc.getDate();
		try {
			// Changes the Date returned by the chooser in place and leaves milliseconds unchanged.
			// With no date chosen, the NullPointerException is swallowed and null is returned.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
		} catch (NullPointerException e) {
		}
		return date;
	}

	/**
	 * 时间戳转字符串时间
	 */
	public static String TimeToString(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Takes seconds, not milliseconds, and formats in the JVM's default time zone. For
		// example, 0 is 1970-01-01 00:00:00 only when that zone is UTC.
		return formatter.format(new Date(time * 1000));
	}

	/**
	 * 时间戳转字符串时间
	 */
	public static String TimeToString(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(time * 1000));
	}

	/**
	 * 实现正则
	 */
	public static boolean matchs(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 提示
	 */
	public static void alert(String msg) {
		JOptionPane.showMessageDialog(null, msg);
	}

	/**
	 * 提示
	 */
	public static int alert(String title, String msg) {

		int result = JOptionPane.showConfirmDialog(null, msg, title,
				JOptionPane.YES_NO_OPTION);

		// Yes maps to 2, No to 1, and closing the dialog to 0, so a caller can treat any non-zero
		// result as answered.
		if (result == JOptionPane.YES_OPTION) {
			return 2;
		} else if (result == JOptionPane.NO_OPTION) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 选择框
	 */
	public static String alert(String title, String msg, Object[] option) {
		// option[0] is the preselected entry, so an empty array throws
		// ArrayIndexOutOfBoundsException. Cancel returns "".
		Object selectedValue = JOptionPane.showInputDialog(null, msg, title,
				JOptionPane.PLAIN_MESSAGE, null, option, option[0]);
		if (selectedValue != null) {
			return selectedValue.toString();
		} else {
			return "";
		}
	}

	/**
	 * md5
	 */
	public static String md5(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			StringBuilder hexString = new StringBuilder();
			for (byte b : messageDigest) {
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			// The digest is 16 bytes as 32 lowercase hex digits, each byte padded to two; for
			// example, byte 0x0a becomes "0a". abswap then swaps the first and last digit. Stored
			// passwords must use this same form, because Login compares against it.
			return abswap(hexString.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 过滤字段
	 */
	public static boolean sqlfilter(String msg) {
		String[] filters = { "'", ",", "\"" };
		int i = 0, l = filters.length;

		for (i = 0; i < l; i++) {
			// True when the text holds a single quote, a comma or a double quote.
			if (msg.contains(String.valueOf(filters[i]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 交换字符串位置
	 */
	public static String abswap(String str) {
		if (str.length() < 1) {
			return "";
		}
		char[] chars = str.toCharArray();
		// For example, "abcd" becomes "dbca". A one-character string comes back unchanged.
		char temp = chars[0];
		chars[0] = chars[chars.length - 1];
		chars[chars.length - 1] = temp;
		return String.valueOf(chars);
	}

	/**
	 * 获取版本
	 */
	public static String version() {
		return "1.0.0";
	}

	/**
	 * 获取字符串长度
	 */
	public static int strlen(String str) {
		int i = 0, count = 0;
		for (i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			count++;
			// 全角字符的Unicode编码范围是\uFF00-\uFFEF
			if (c >= 0xFF00 && c <= 0xFFEF) {
				// Full-width forms and CJK ideographs in 4E00–9FA5 count as 2, everything else as
				// 1. For example, "a中" gives 3.
				count++;
			} else if (matchs("[\\u4e00-\\u9fa5]+", String.valueOf(c))) {
				count++;
			}
		}
		return count;
	}
}
