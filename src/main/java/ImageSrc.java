/**
 * 图片数据（Base64）。原图缺失：这里是占位的单色小图，
 * 空闲台（grid）与使用中的台（gridrun）颜色不同。
 */
public class ImageSrc {

	public static String icon() {
		return "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC";
	}

	public static String grid() {
		return "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPQ6w4HAAH7ARF0JhTpAAAAAElFTkSuQmCC";
	}

	public static String gridrun() {
		return "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4a84AAALZAQVETfTuAAAAAElFTkSuQmCC";
	}
}
