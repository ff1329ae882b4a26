/**
 * Builds CSV text: one header line from head joined by commas, then one line per data row holding
 * only the first head.length cells. Number-like and date-time-like cells are written as ="value",
 * so a spreadsheet reads them as text. Other cells are quoted, with inner quotes doubled. An empty
 * head gives "".
 */
public class Csv {

	public static String ToCsv(String[] head, String[][] data) {
		StringBuilder csv = new StringBuilder();
		int i = 0, j = 0;
		String title = "";
		// 第一步获取输出报表名称
		if (head.length < 1) {
			return csv.toString();
		}
		for (i = 0; i < head.length; i++) {
			if (title.length() > 0) {
				title += ",";
			}
			title += head[i];
		}

		if (title.length() > 0) {
			title += "\n";
		}

		// 第二步，输出报表标题
		csv.append(title);

		// 第三步，输出报表内容
		String content = "";
		for (i = 0; i < data.length; i++) {
			content = "";

			// Rows shorter than the header are dropped silently. Longer rows are cut to the header
			// width.
			if (data[i].length < head.length) {
				continue;
			}

			for (j = 0; j < head.length; j++) {
				if (content.length() > 0) {
					content += ",";
				}

				// GB.matchs needs a full match. For example "0012" becomes ="0012", which keeps
				// the leading zeros, while "12 apples" falls to the quoted branch. A null cell
				// throws NullPointerException from Pattern.matcher.
				if (GB.matchs("^[0-9]+$", data[i][j])) {
					content += "=\"" + data[i][j] + "\"";
				} else if (GB.matchs("^[0-9]+.[0-9]+$", data[i][j])) {
					content += "=\"" + data[i][j] + "\"";
				} else if (GB.matchs("^[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}", data[i][j])) {
					content += "=\"" + data[i][j] + "\"";
				} else if (GB.matchs("^[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}", data[i][j])) {
					content += "=\"" + data[i][j] + "\"";
				} else {
					content += "\"" + data[i][j].replace("\"", "\"\"") + "\"";
				}
			}

			if (content.length() < 1) {
				continue;
			}
			content += "\n";
			csv.append(content);
		}

		return csv.toString();
	}
}
