import java.nio.charset.StandardCharsets;

/**
 * Base64包：UTF-8文本与Base64互转
 */
public class Base64 {

	public static String en(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String de(String str) {
		return new String(java.util.Base64.getMimeDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
