/*
 * Replaces the JVM-wide defaults that HttpsURLConnection applies to connections created later:
 * first the hostname check, then an SSL socket factory built from default key and trust managers.
 * The class's own verify delegates to the default verifier captured when the class was
 * initialized, so passing an instance of this class to Init does not make it call itself.
 */
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class CHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}

	public String Init(HostnameVerifier hostnameVerifier) {
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		// 步骤3：获取SSLContext实例并初始化
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException e) {
			return e.getMessage();
		}

		try {
			// Null key and trust managers make the context use the installed defaults. If this
			// step fails, the hostname verifier set above remains in place.
			sslContext.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			return e.getMessage();
		}

		// 步骤4：设置SSLSocketFactory到HttpsURLConnection
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		return "ok";
	}
}
