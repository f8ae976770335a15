/*
 * Creates the shared fonts once, when the class loads. body and menuFont refer to the same plain
 * medium font, and the three height fields all hold its line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 字体.
 */
public final class Fonts {
	
	/** 正文字体 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	/** 标题字体 */
	public static Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	/** 帮助/关于正文 */
	public static Font body = font;
	
	/** 菜单字体 */
	public static Font menuFont = font;
	
	/** 正文行高 (三个名字, 同一个值) */
	public static int height = font.getHeight();
	public static int lineHeight = height;
	public static int fontHeight = height;
	
	private Fonts() {
	}
}
