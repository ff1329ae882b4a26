/*
 * Reads status fields from the first object of a JSON array using org.json. Any parse error, empty
 * array or missing key gives 0 or "" instead of an exception. test shows a round trip with the
 * separate net.sf.json JSONObject.
 */
import net.sf.json.JSONObject;

import org.json.JSONArray;
import org.json.JSONException;

public class Json {

	public static int GetState(String json) {
		String jsonString = "[{\"key1\":\"value1\"}, {\"key2\":\"value2\"}]";
		try {
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() < 1) {
				return 0;
			}

			// getString throws JSONException when trade_state is absent, so only an exact
			// "SUCCESS" in the first element yields 1.
			if (!jsonArray.getJSONObject(0).getString("trade_state").equals("SUCCESS")) {
				return 0;
			}

		} catch (JSONException e) {
			return 0;
		}
		return 1;

	}

	public static String GetMessage(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() < 1) {
				return "";
			}

			return jsonArray.getJSONObject(0).getString("message");

		} catch (JSONException e) {
			return "";
		}

	}

	/**
	 * Prints a two-field object, then the object parsed back from that output.
	 */
	public void test() {
		// 将对象转换为JSON字符串
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", "John Doe");
		jsonObject.put("age", 30);
		String jsonString = jsonObject.toString();
		System.out.println(jsonString);

		// 将JSON字符串转换为对象
		JSONObject jsonObject2 = JSONObject.fromObject(jsonString);
		System.out.println(jsonObject2);
	}
}
