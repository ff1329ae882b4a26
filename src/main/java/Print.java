/*
 * Formats a paid order as a 32-column plain-text receipt and sends it to the default printer.
 * OutOnly reads the store name, the order header and the order's item rows, and lays each field
 * out with fill. It then hands the text to out and shows either the returned error or a done
 * message.
 */
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;

public class Print {
	/**
	 * Returns "ok" when the job is submitted, otherwise the exception message, so callers compare
	 * the result with "ok".
	 */
	public static String out(String printContent){
		String out="";
		PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
		DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		PrintService printService = PrintServiceLookup
				.lookupDefaultPrintService();
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		try {
			printerJob.setPrintService(printService);
		} catch (PrinterException e1) {
			out=e1.getMessage();
			return out;
		}
		attr.add(MediaSizeName.ISO_A4);
		// Text is sent as bytes in the platform default charset. AUTOSENSE leaves the print
		// service to detect the format.
		byte[] bytes = printContent.getBytes();
		SimpleDoc document = new SimpleDoc(bytes, flavor, null);
		DocPrintJob job = printService.createPrintJob();
		try {
			job.print(document, attr);
			out="ok";
		} catch (PrintException e) {
			out=e.getMessage();
		}
		return out;
	}
	public static void OutOnly(String only){
		Db db=new Db();
		String[] fields={"storename"};
		String where="only<>''";
		String[][] sys=db.select("system", fields, where);
		if(sys==null){
			GB.alert(db.error);
			return;
		}
		if(sys.length<1){
			GB.alert("店铺名称没设置，请用店长账号登录设置");
			return;
		}
		// Only the first system row is used, and its store name must be 1 to 12 characters long.
		if(sys[0][0].length()<1 || sys[0][0].length()>12){
			GB.alert("店铺名称设置不正确，请用店长账号登录设置");
			return;
		}
		String msg=fill(sys[0][0],32,"center")+"\n";
		fields=new String[]{"paystate","usermoney","paytime","payadminnickname"};
		where="only='"+only+"'";
		String[][] data=db.select("order", fields, where);
		if(data==null){
			GB.alert(db.error);
			return;
		}
		if(data.length<1){
			GB.alert("找不到订单");
			return;
		}
		if(!data[0][0].equals("1")){
			GB.alert("该订单未支付");
			return;
		}
		String usermoney=data[0][1];
		String date=GB.TimeToString(Long.parseLong(data[0][2]), "yyyy-MM-dd HH:mm");
		// The date and the cashier nickname share one line, 16 columns each.
		msg+=fill(date,16,"left");
		msg+=fill(data[0][3],16,"right")+"\n";
		msg+=fill("--------------------------------",32,"left")+"\n";
		fields=new String[]{"name","price","number"};
		where="parentonly='"+only+"'";
		data=db.select("orderitem", fields, where);
		if(data==null){
			GB.alert(db.error);
			return;
		}
		if(data.length<1){
			GB.alert("该订单没有收费项目");
			return;
		}
		int i=0;
		for(i=0;i<data.length;i++){
			msg+=fill(data[i][0],32,"left")+"\n";
			// Price, quantity and line total take 10, 10 and 12 columns, which fills 32. For
			// example, price 2.5 and quantity 3 give a line total of 7.5, rounded to two decimals.
			msg+=fill("￥"+data[i][1],10,"center");
			msg+=fill(data[i][2],10,"center");
			double price=Double.parseDouble(data[i][1]);
			double quantity=Double.parseDouble(data[i][2]);
			msg+=fill("￥"+Math.round(price*quantity*100)/100.0,12,"center")+"\n";
		}
		double totalMoney=0;
		double price=0;
		double quantity=0;
		int totalCount=0;
		int l=data.length;
		for(i=0;i<l;i++){
			// Quantities must be integer text here. The money sum is rounded to two decimals after
			// each item is added.
			totalCount+=Integer.valueOf(data[i][2]);
			price=Double.parseDouble(data[i][1]);
			quantity=Double.parseDouble(data[i][2]);
			totalMoney=Math.round((totalMoney+price*quantity)*100)/100.0;
		}
		msg+=fill("--------------------------------",32,"left")+"\n";
		msg+=fill("合计："+totalCount+"件，￥"+totalMoney,32,"right")+"\n";
		if(Float.parseFloat(usermoney)>0){
			msg+=fill("会员结账：￥"+usermoney,32,"right")+"\n";
		}
		System.out.println(msg);
		String se=Print.out(msg);
		if(!se.equals("ok")){
			GB.alert(se);
		}else{
			GB.alert("打印发送完毕");
		}
	}
	/**
	 * Pads msg with spaces up to width, measuring it with GB.strlen. Text already at least width
	 * long comes back unchanged, and an unknown align returns it unpadded. For center with width
	 * 10 and length 5, five spaces are needed: two go on each side and the odd one goes at the
	 * end.
	 */
	private static String fill(String msg,int width,String align){
		int length=GB.strlen(msg);
		if(length>=width){
			return msg;
		}
		int i=0;
		String s="";
		int l=0;
		if(align.equals("left")){
			l=width-length;
			for(i=0;i<l;i++){
				s+=" ";
			}
			return msg+s;
		}
		if(align.equals("right")){
			l=width-length;
			for(i=0;i<l;i++){
				s+=" ";
			}
			return s+msg;
		}
		if(align.equals("center")){
			l=width-length;
			int half=l/2;
			for(i=0;i<half;i++){
				s+=" ";
			}
			return s+msg+s+(l%2==1?" ":"");
		}
		return msg;
	}
}
