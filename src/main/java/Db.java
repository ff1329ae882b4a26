/*
 * SQLite access for the program. The constructor reads the database path from Registry key
 * "dbpath", passes it through Base64.de and builds a jdbc:sqlite URL. Each of select, update,
 * delete and insert loads the driver, opens its own connection and closes everything before
 * returning, so no connection is kept between calls. Writes report "ok" or an error message.
 * select returns null on failure and leaves the message in the error field. Table and column names
 * are wrapped in backticks, while where clauses are pasted in as given.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Db {
	String error = "";
	String path = "";
	String url = "";

	public Db() {
		Registry registry = new Registry();

		path = registry.get("dbpath");
		path = Base64.de(path);
		path = path.replace("\\", "/"); // 数据库文件的路径
		url = "jdbc:sqlite://" + path;
	}

	public String[][] select(String table, String[] fields, String where) {
		int inx = 0, i = 0, l = fields.length;
		// 加载SQLite驱动程序
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e1) {
			error = e1.getMessage();
			return null;
		}

		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;

		try {
			// 创建数据库连接
			connection = DriverManager.getConnection(url);
			// 创建Statement对象
			statement = connection.createStatement();

			// 先统计记录条数
			String sql = "SELECT count(*) as c FROM `" + table + "`";
			// An empty where means no filter. A null where throws NullPointerException.
			if (where.length() > 0) {
				sql += " where " + where;
			}
			rs = statement.executeQuery(sql);
			int rowCount = 0;
			while (rs.next()) {
				rowCount = rs.getInt("c");
			}
			rs.close();

			sql = "SELECT * FROM `" + table + "`";
			if (where.length() > 0) {
				sql += " where " + where;
			}
			System.out.println(sql);
			// 执行查询
			rs = statement.executeQuery(sql);

			// The array is sized from the count query, so every matching row gets a slot. Zero
			// matches gives a zero-length array, which is not null; Login relies on this to tell
			// "no account" apart from an error.
			String[][] data = new String[rowCount][l];

			while (rs.next()) {
				for (i = 0; i < l; i++) {
					// Columns are read by name in the order of fields, so data[row][k] holds
					// fields[k]. A name that is not in the table raises SQLException, and the
					// method then returns null.
					data[inx][i] = rs.getString(fields[i]);
				}
				inx++;
			}
			ResultSetClose(rs);
			StatementClose(statement);
			ConnectionClose(connection);
			return data;
		} catch (SQLException e) {
			ResultSetClose(rs);
			StatementClose(statement);
			ConnectionClose(connection);
			error = e.getMessage();
			return null;
		}
	}

	public String update(String table, String[] fields, String[] values, String where) {
		// 加载SQLite驱动程序
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			return e.getMessage();
		}

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			// 创建数据库连接
			connection = DriverManager.getConnection(url);

			// 构建更新数据的SQL语句
			String set = "";
			int fl = fields.length, vl = values.length;
			int i = 0;

			// A length mismatch closes the connection and returns a fixed message before any SQL
			// is built.
			if (fl != vl) {
				ConnectionClose(connection);
				return "字段和值不正确";
			}
			for (i = 0; i < fl; i++) {
				if (set.length() > 0) {
					set += ",";
				}
				set += "`" + fields[i] + "`=?";
			}

			// For example, fields {"login","logintime"} give UPDATE `t` SET
			// `login`=?,`logintime`=? where ... .
			String sql = "UPDATE `" + table + "` SET " + set + " where " + where;

			ps = connection.prepareStatement(sql);
			for (i = 0; i < fl; i++) {
				// JDBC parameters are 1-based, so values[i] fills the (i+1)th placeholder. Every
				// value is bound as text.
				ps.setString(i + 1, values[i]);
			}

			// 执行sql
			ps.executeUpdate();

			PreparedStatementClose(ps);
			ConnectionClose(connection);
			return "ok";
		} catch (SQLException e) {
			PreparedStatementClose(ps);
			ConnectionClose(connection);
			return e.getMessage();
		}
	}

	public String delete(String table, String where) {
		// 加载SQLite驱动程序
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			return e.getMessage();
		}

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			// 创建数据库连接
			connection = DriverManager.getConnection(url);

			// 构建删除数据的SQL语句
			String sql = "DELETE FROM `" + table + "` where " + where;

			// No parameters are bound, so the where text must be complete SQL on its own.
			ps = connection.prepareStatement(sql);

			// 执行sql
			ps.executeUpdate();

			PreparedStatementClose(ps);
			ConnectionClose(connection);
			return "ok";
		} catch (SQLException e) {
			PreparedStatementClose(ps);
			ConnectionClose(connection);
			return e.getMessage();
		}
	}

	public String insert(String table, String[] fields, String[] values) {
		// 加载SQLite驱动程序
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			return e.getMessage();
		}

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			// 创建数据库连接
			connection = DriverManager.getConnection(url);

			// 构建插入数据的SQL语句
			String field = "";
			String value = "";
			int fl = fields.length, vl = values.length;
			int i = 0;

			if (fl != vl) {
				ConnectionClose(connection);
				return "字段和值不正确";
			}
			for (i = 0; i < fl; i++) {
				if (field.length() > 0) {
					field += ",";
				}
				field += "`" + fields[i] + "`";

				if (value.length() > 0) {
					value += ",";
				}
				value += "?";
			}

			// For example, two fields give INSERT INTO `t` (`a`,`b`) VALUES (?,?).
			String sql = "INSERT INTO `" + table + "` (" + field + ") VALUES (" + value + ")";

			ps = connection.prepareStatement(sql);
			for (i = 0; i < fl; i++) {
				ps.setString(i + 1, values[i]);
			}

			// 执行sql
			ps.executeUpdate();

			PreparedStatementClose(ps);
			ConnectionClose(connection);
			return "ok";
		} catch (SQLException e) {
			PreparedStatementClose(ps);
			ConnectionClose(connection);
			return e.getMessage();
		}
	}

	/**
	 * Each of the four close helpers ignores null and already-closed objects, and swallows
	 * SQLException. This lets the error paths call all of them without checking what was opened.
	 */
	private void PreparedStatementClose(PreparedStatement obj) {
		try {
			if (obj == null)
				return;
			if (!obj.isClosed()) {
				obj.close();
			}
		} catch (SQLException e) {
		}
	}

	private void ConnectionClose(Connection obj) {
		if (obj == null)
			return;

		try {
			if (!obj.isClosed()) {
				obj.close();
			}
		} catch (SQLException e) {
		}
	}

	private void ResultSetClose(ResultSet obj) {
		if (obj == null)
			return;
		try {
			if (!obj.isClosed()) {
				obj.close();
			}
		} catch (SQLException e) {
		}
	}

	private void StatementClose(Statement obj) {
		if (obj == null)
			return;
		try {
			if (!obj.isClosed()) {
				obj.close();
			}
		} catch (SQLException e) {
		}
	}
}
