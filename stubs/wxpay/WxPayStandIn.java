import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for WeChat Pay (a billing service, not rebuilt): an HTTPS server on 127.0.0.1:443 that
 * answers the two calls WxPay makes. A payment-code POST is checked for its signed Authorization
 * header and its description, out_trade_no, payer.auth_code and amount.total, then recorded (202);
 * the query of a recorded trade answers NOTPAY, or SUCCESS once a test's own call to markPaid has
 * set it.
 * Run on its own it answers unpaid always:
 * java -cp "target/lib/*" stubs/wxpay/WxPayStandIn.java [keystore]
 */
public class WxPayStandIn {
	static final String SCHEMA = "WECHATPAY2-SHA256-RSA2048 ";
	static final String QUERY = "/v3/pay/transactions/out-trade-no/";
	/** Each recorded trade's out_trade_no and the description it was sent with. */
	final Map<String, String> trades = new ConcurrentHashMap<>();
	final Set<String> paid = ConcurrentHashMap.newKeySet();
	final HttpsServer server;

	public WxPayStandIn(String keystore) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/v3/pay/transactions/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		new WxPayStandIn(args.length > 0 ? args[0] : "stubs/wxpay/wxpay.p12");
		System.out.println("WeChat Pay stand-in on https://127.0.0.1:443");
	}

	/** The trades recorded so far. */
	public Set<String> orders() {
		return trades.keySet();
	}

	/** The description a recorded trade was sent with. */
	public String description(String outTradeNo) {
		return trades.get(outTradeNo);
	}

	/** For tests only: the trade is paid from now on. */
	public void markPaid(String outTradeNo) {
		paid.add(outTradeNo);
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String path = ex.getRequestURI().getPath();
		// This stub checks only the schema prefix and that a signature field is present, and never
		// verifies the signature itself, unlike WeChat Pay, which answers 401 SIGN_ERROR when a
		// signature does not match.
		if (auth == null || !auth.startsWith(SCHEMA) || !auth.contains("signature=\"")) {
			answer(ex, 401, "{\"code\":\"SIGN_ERROR\"}");
		} else if (ex.getRequestMethod().equals("POST") && path.endsWith("/codepay")) {
			try {
				JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String description = body.getString("description");
				String id = body.getString("out_trade_no");
				body.getJSONObject("payer").getString("auth_code");
				body.getJSONObject("amount").getInt("total");
				trades.put(id, description);
				answer(ex, 202, "");
			} catch (JSONException e) {
				answer(ex, 400, "{\"code\":\"PARAM_ERROR\"}");
			}
		} else if (ex.getRequestMethod().equals("GET") && path.startsWith(QUERY) && trades.containsKey(path.substring(QUERY.length()))) {
			String id = path.substring(QUERY.length());
			answer(ex, 200, "{\"out_trade_no\":\"" + id + "\",\"trade_state\":\"" + (paid.contains(id) ? "SUCCESS" : "NOTPAY") + "\"}");
		} else {
			answer(ex, 404, "{\"code\":\"ORDER_NOT_EXIST\"}");
		}
	}

	static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
