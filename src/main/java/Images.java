import javax.swing.ImageIcon;

/**
 * 图片：由Base64图片数据生成图标
 */
public class Images {

	public static ImageIcon base64(String data) {
		return new ImageIcon(java.util.Base64.getDecoder().decode(data));
	}
}
