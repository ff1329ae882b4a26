import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 安装：按schema.sql建库，写入店长账号，并记录数据库路径（dbpath）
 */
public class Install {

	public static void main(String[] args) throws Exception {
		File file = new File(args.length > 0 ? args[0] : "cashier.db").getAbsoluteFile();
		boolean exists = file.exists();
		new Registry().set("dbpath", Base64.en(file.getPath()));
		if (exists) {
			System.out.println("数据库已存在：" + file);
			return;
		}
		String schema;
		try (InputStream in = Install.class.getResourceAsStream("/schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection connection = DriverManager.getConnection(new Db().url);
				Statement statement = connection.createStatement()) {
			for (String sql : schema.split(";")) {
				if (sql.trim().length() > 0) {
					statement.executeUpdate(sql);
				}
			}
		}
		String time = String.valueOf(GB.time());
		String[] fields = { "name", "password", "nickname", "type", "system", "time", "logintime" };
		String[] values = { "admin", GB.md5("123456"), "店长", "店长", "1", time, time };
		String insertok = new Db().insert("admin", fields, values);
		if (!insertok.equals("ok")) {
			throw new SQLException(insertok);
		}
		System.out.println("数据库已创建：" + file);
	}
}
