/*
 * Sends a signed WeChat Pay v3 code-pay request for a scanned payment code, then can poll the
 * order status until it is paid or polling is switched off. MicroPay and MicroQuery each take a
 * one-row, four-column config (appid, mchid, serial number, base64 private key), either built in
 * or read through Db for the "user" business. Both build a request path, hand it with the body to
 * getToken, which signs buildMessage's text via sign and loadPrivateKey, and send the token in the
 * Authorization header. WaitPay repeats MicroQuery once a second while WaitPayState stays true.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class WxPay {

	/**
	 * Must be set true by the caller before WaitPay, which returns 0 as soon as it sees false;
	 * volatile so another thread's change is seen by the loop.
	 */
	public volatile Boolean WaitPayState = false;	//全局终止标志

	//支付 返回ok 成功
	public String MicroPay(String business,String descriptionstr,String orderid,String authcode,String amount,String storeid) {
		String schema = "WECHATPAY2-SHA256-RSA2048";

		String canonical_url = "/v3/pay/transactions/codepay";

		// Only the "user" config can be null, so the checks below matter mainly for that path.
		String config[][] = getPayConfig();
		if (business.equals("user")) {
			config = getUserPayConfig();
		}
		if (config == null) {
			return "支付参数设置不正确，请用店长账号进入系统设置里设置";
		}
		if (config.length !=1 ) {
			return "支付参数设置不正确，请用店长账号进入系统设置里设置";
		}

		if (config[0].length !=4 ) {
			return "错误的支付参数设置，请用店长账号进入系统设置里设置";
		}

		String appid = config[0][0];
		String mchid = config[0][1];
		String serialno = config[0][2];
		String privatekey = config[0][3];

		// Round-trips the text through UTF-8 bytes; the catch returns the exception message as the
		// result string.
		byte descriptionbyte[] = descriptionstr.getBytes(StandardCharsets.UTF_8);
		String description = "";
		try {
			description = new String(descriptionbyte,"UTF-8");
		}catch(Exception e) {
			return e.getMessage();
		}

		// Any result other than "ok" from Init is returned before a connection is opened.
		CHostnameVerifier verifier = new CHostnameVerifier();
		String err = verifier.Init(verifier);
		if (!err.equals("ok")) return err;
		try {
			URL url = new URL("https://api.mch.weixin.qq.com" + canonical_url);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			String body = "{";
			body += "\"appid\":\"" + appid + "\",";
			body += "\"mchid\":\"" + mchid + "\",";
			// Only the description is JSON-quoted; the other values go in raw, so they must not
			// contain quotes, and amount goes in unquoted, so "100" becomes "total":100.
			body += "\"description\":" + JSONObject.quote(description) + ",";
			body += "\"out_trade_no\":\"" + orderid + "\",";
			body += "\"payer\":{\"auth_code\":\"" + authcode + "\"},";
			body += "\"amount\":{\"total\":" + amount + "},";
			body += "\"scene_info\":{\"store_info\":{\"id\":\""+storeid+"\"}}";
			body += "}";

			String token = "";
			try {
				// The signature covers this exact body string, so the same string must be the one
				// written to the stream below.
				token = this.getToken("POST", canonical_url,body,orderid,mchid,serialno,privatekey);
			}catch(Exception e) {
				return e.getMessage();
			}

			String Authorization = schema + " " + token;
			conn.setRequestProperty("Authorization", Authorization);
			conn.setRequestProperty("Content-Type", "application/json");

			String postParams = body;
            byte[] outputInBytes = postParams.getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.close();

            int responseCode = conn.getResponseCode();
            String rm = conn.getResponseMessage();

            // Both 202 and 200 count as success; on 200 the body is only printed.
            if (responseCode == 202) {
            	return "ok";
            }
            else if (responseCode == 200) {
	            String out = "";
		        InputStream is = conn.getInputStream();
		        Scanner sc = new Scanner(is);
	            while (sc.hasNextLine()){
	                  out += sc.nextLine();
	            }
	            sc.close();
	            System.out.println(out);
	            return "ok";
            }
            else {
            	String msg = GetConnError(conn);
            	System.out.println(msg);
            	// The reason phrase, not the code, picks the message; any other phrase is appended
            	// after the code.
            	if (rm.equals("Bad Request")) {
            		return "链接失败:"+responseCode+",请检查是否正确的付款号码，并且付款码不可两次使用";
            	}
            	else if (rm.equals("Unauthorized")) {
            		return "链接失败:"+responseCode+",请检查支付参数是否设置正确";
            	}
            	return "链接失败:"+responseCode+","+rm;
            }
		}catch(Exception e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			// UnknownHostException carries the host name as its message, so a failed name lookup
			// is reported as a retry hint.
			if (msg.equals("api.mch.weixin.qq.com")) {
				return "链接出错，请稍待一会再次提交";
			}
			return msg;
		}
	}

	// 查询
	public int MicroQuery(String business,String orderid) throws Exception{
		String schema = "WECHATPAY2-SHA256-RSA2048";

		String config[][] = getPayConfig();
		if (business.equals("user")) {
			config = getUserPayConfig();
		}
		String mchid = config[0][1];
		String serialno = config[0][2];
		String privatekey = config[0][3];

		String url = "https://api.mch.weixin.qq.com";

		// The query string is part of the signed path, so it goes into canonical_url and not only
		// into the URL.
		String canonical_url = "/v3/pay/transactions/out-trade-no/"+orderid+"?mchid="+mchid;

		URL obj = new URL(url + canonical_url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		System.out.println(canonical_url);
		con.setRequestMethod("GET");

		String token = "";
		String body = "";
		try {
			token = this.getToken("GET", canonical_url,body,orderid,mchid,serialno,privatekey);
		}catch(Exception e) {
			throw new Exception(e.getMessage());
		}

		String Authorization = schema + " " + token;
		con.setRequestProperty("Authorization", Authorization);

		// Reading the response message sends the request, so the Authorization header must be set
		// before this.
		String rm = con.getResponseMessage();
		int responseCode = con.getResponseCode();

		if (responseCode == 200) {
			String out = "";
	        InputStream is = con.getInputStream();
	        Scanner sc = new Scanner(is);
	        while (sc.hasNextLine()){
	              out += sc.nextLine();
	        }
	        sc.close();
	        // The JSON object is wrapped in brackets before Json.GetState; only a state of 1
	        // returns, while every other outcome, including a 200 with another state, throws with
	        // the code and reason.
	        int rse = Json.GetState("["+out+"]");
        	if (rse == 1) {return 1;}
		}
		throw new Exception(responseCode+","+rm);
	}

	// 等待支付 成功1
	public int WaitPay(String business,String orderid) {
		// Query errors are swallowed, so a failing query just retries after a one-second sleep
		// until the flag turns false.
		while (true) {
			if (this.WaitPayState) {
				try {
					int se = this.MicroQuery(business,orderid);
					if (se == 1) {
						return 1;
					}
				}catch(Exception e) {
				}

				try {
					Thread.sleep(1000);
				}catch(InterruptedException ioe) {}
			}
			else {
				return 0;
			}
		}
	}

	// Authorization
	public String getToken(String method,String url,String body,String orderid,String mchid,String serialno,String privatekey) throws Exception {

		// The order id doubles as the nonce, so the same order signs with the same nonce each
		// time.
		String nonceStr = orderid;
		String yourMerchantId = mchid;
		String yourCertificateSerialNo = serialno;
		// Seconds, not milliseconds, as the signed message and token both expect.
		long timestamp = System.currentTimeMillis()/1000;

		String message = buildMessage(method,url,timestamp,nonceStr,body );

		String signature = "";
		try {
			signature = sign(message.getBytes(StandardCharsets.UTF_8), privatekey);
		}catch(Exception e) {
			throw new Exception("getToken:"+e.getMessage());
		}

		// Values sit in double quotes separated by commas with no spaces; MicroPay and MicroQuery
		// prefix this with the schema and a space.
		String token = "mchid=\"" + yourMerchantId + "\","
		                  + "nonce_str=\"" + nonceStr + "\","
		                  + "timestamp=\"" + timestamp + "\","
		                  + "serial_no=\"" + yourCertificateSerialNo + "\","
		                  + "signature=\"" + signature + "\"";
		return token;
	}

	// 签名
	public String sign(byte[] message,String sprivatekey) throws Exception {
		try {
            PrivateKey privateKey = loadPrivateKey(sprivatekey);

            // Must be SHA256withRSA
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(privateKey);
            // The input must be a byte array
            sign.update(message);

            String signout = java.util.Base64.getEncoder().encodeToString(sign.sign());
            // Strips any CR or LF so the signature stays a single header value.
            signout = signout.replace("\r", "");
            signout = signout.replace("\n", "");

            return signout;
        } catch (Exception e) {
            throw new Exception("Sign"+e.getMessage());
        }
	}


	 // 构造签名串

    String buildMessage(String method, String url, long timestamp, String nonceStr, String body) {
        String canonicalUrl = url;
        // Five fields, each ended by a newline: a GET with an empty body ends "nonce\n\n", for
        // example "GET\n/v3/...\nT\nN\n\n".
        return method + "\n" + canonicalUrl + "\n" + timestamp + "\n" + nonceStr + "\n" + body + "\n";
    }

    // String获取方式
	PrivateKey loadPrivateKey(String filename) throws Exception {
		// The MIME decoder accepts key text split into lines; the decoded bytes must be a PKCS#8
		// RSA key.
		byte[] privateKeyBytes = java.util.Base64.getMimeDecoder().decode(filename);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
           throw new Exception("LoadKey:"+e.getMessage());
        }
    }

	 // 获取返回码的错误
    private String GetConnError(HttpsURLConnection conn) {
    	try {
        	// Reads the error stream with the platform charset, then re-encodes and decodes it as
        	// UTF-8; any failure returns the exception message instead.
        	BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        	StringBuffer content = new StringBuffer();
        	String inputLine;
            while ((inputLine = in.readLine()) != null) {
            	content.append(inputLine);
            }
            in.close();

        	String out = content.toString();
        	byte bt[] = out.getBytes();
        	String msg = new String(bt,"UTF-8");

        	return msg;
        }catch(Exception e) {
        	return e.getMessage();
        }
    }

	// 支付设置信息
	private String[][] getPayConfig() {
		String config[][] = {{
			"YOUR_APP_ID",
			"YOUR_MCH_ID",
			"YOUR_CERT_SERIAL_NO",
			"YOUR_PRIVATE_KEY_BASE64"
		}};

		return config;
	}

	// 本账号支付设置信息
	private String[][] getUserPayConfig() {
		Db db = new Db();
		String fields[] = {"appid","mchid","serialno","privatekeypath"};
		// Exactly one row with four columns is accepted; otherwise null makes MicroPay return its
		// settings message.
		String config[][] = db.select("system",fields,"only<>''");
		if (config == null || config.length != 1) {
			return null;
		}
		if (config[0].length !=4 ) {
			return null;
		}
		// Only the first three columns are passed through Base64.de; the private key column is
		// returned as stored.
		config[0][0] = Base64.de(config[0][0]);
		config[0][1] = Base64.de(config[0][1]);
		config[0][2] = Base64.de(config[0][2]);

		return config;
	}

}
