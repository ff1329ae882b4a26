/*
 * Stores small string values under the java.util.prefs user root with a fixed key prefix. Two of
 * these values decide whether the program may start and describe its usage state.
 */
import java.io.IOException;
import java.util.prefs.Preferences;


public class Registry {
	
	String cdioar="cdioar";
	/**
	 * Returns an empty string when the key is missing or the read fails.
	 */
	public String get(String name){
		Preferences pre=Preferences.userRoot();
		String se="";
		try {
			se=pre.get(cdioar+name, null);
			if(se==null){
				se="";
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return se;
	}
	
	/**
	 * Write failures are ignored.
	 */
	public void set(String name,String value){
		Preferences pre=Preferences.userRoot();
		try {
			pre.put(cdioar+name, value);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns 1 to allow start, 2 when the stored counter is above 30, and 0 on unreadable data.
	 * Each allowed trial start adds one to the counter, so every call consumes a start.
	 */
	public static int GenuineVersion(){
  		Registry sa=new Registry();
		String se=sa.get("dod");
		se=GB.abswap(se);
		java.util.Base64.Decoder decoder=java.util.Base64.getMimeDecoder();
		try{
			se=new String(decoder.decode(se),"UTF-8");
			if(se.equals("2")){
				return 1;
			}
			se=sa.get("tai");
			se=GB.abswap(se);
			se=new String(decoder.decode(se),"UTF-8");
			if(!GB.matchs("[0-9]+", se)){
				GB.alert("使用权限已损坏，无法启动");
				return 0;
			}
		}catch (IOException | IllegalArgumentException e) {
			GB.alert("使用权限已损坏，无法启动，原因来源："+e.getMessage());
			return 0;
		}
		long sei=0;
		try {
			// A counter that fails to parse is treated as 0.
			sei=Integer.valueOf(se);
		} catch (Exception e) {
		}
		if(sei>30){
			return 2;
		}
		try{
			String oi=String.valueOf(sei+1);
			oi=java.util.Base64.getEncoder().encodeToString(oi.getBytes());
			oi=GB.abswap(oi);
			sa.set("tai",oi);
			return 1;
		}catch (Exception e) {
			GB.alert("使用权限已损坏，启动失败，原因来源："+e.getMessage());
			return 0;
		}
 	}
	
	/**
	 * Reads the values the same way as GenuineVersion but writes nothing. For example, a counter
	 * of 12 reports 18 starts left.
	 */
	public static String VersionState(){
  		Registry sa=new Registry();
		String se=sa.get("dod");
		se=GB.abswap(se);
		java.util.Base64.Decoder decoder=java.util.Base64.getMimeDecoder();
		try{
			se=new String(decoder.decode(se),"UTF-8");
			if(se.equals("2")){
				return "正式版";
			}
			se=sa.get("tai");
			se=GB.abswap(se);
			se=new String(decoder.decode(se),"UTF-8");
			if(!GB.matchs("[0-9]+", se)){
				return "使用权限已损坏，启动出错";
			}
		}catch (IOException | IllegalArgumentException e) {
				return "使用权限已损坏，启动错误，原因来源："+e.getMessage();
		}
		long sei=0;
		try {
			sei=Integer.valueOf(se);
		} catch (Exception e) {
		}
		if(sei>30){
			return "试用版已过期";
		}
		long ci=30-sei;
		if(ci<=0){
			return "试用版已过期";
		}
		return "还可以试用"+ci+"次";
 	}
}
