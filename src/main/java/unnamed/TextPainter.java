/*
 * Wraps text to a box width and draws it clipped to the box, optionally scrolling it upward.
 * setText stores one wrapped text with its box, color and gap, which paint and paintScrolled
 * redraw every frame, while drawWrappedText wraps and draws a one-off text. The scrolling texts
 * share ticker, which setText resets so that a new text starts at the top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 说明文字: 按框宽自动换行, 超出框高时向上滚动.
 */
public final class TextPainter {
	
	/** 滚动计数, 换文字时归零 */
	static int ticker = 0;
	
	/** 当前说明文字 */
	private static String[] lines = new String[0];
	/**
	 * Box, color and line gap kept by setText for paint and paintScrolled.
	 */
	private static int textColor, boxX, boxY, boxWidth, boxHeight, lineGap;
	
	private TextPainter() {
	}
	
	/** 设置说明文字 */
	public static void setText(String text, int color, int x, int y, int w, int h) {
		setText(text, color, x, y, w, h, 0);
	}
	
	/**
	 * 设置说明文字
	 * 
	 * @param gap 行间距 */
	public static void setText(String text, int color, int x, int y, int w, int h, int gap) {
		lines = wrap(text, w);
		textColor = color;
		boxX = x;
		boxY = y;
		boxWidth = w;
		boxHeight = h;
		lineGap = gap;
		ticker = 0;
	}
	
	/** 画说明文字, 不滚动 */
	public static void paint(Graphics g) {
		draw(g, lines, textColor, boxX, boxY, boxWidth, boxHeight, lineGap, false);
	}
	
	/** 画说明文字, 超出框高时滚动 */
	public static void paintScrolled(Graphics g) {
		draw(g, lines, textColor, boxX, boxY, boxWidth, boxHeight, lineGap, true);
	}
	
	/** 换行后画出一段文字, 超出框高时滚动 */
	public static void drawWrappedText(Graphics g, String text, int color, int x, int y, int w, int h) {
		draw(g, wrap(text, w), color, x, y, w, h, 0, true);
	}
	
	private static void draw(Graphics g, String[] text, int color, int x, int y, int w, int h, int gap, boolean scroll) {
		int lineHeight = Fonts.height + gap;
		int offset = 0;
		// Text taller than the box moves up one pixel every second frame and starts again once
		// it has all passed.
		if (scroll && text.length * lineHeight > h) {
			offset = ticker++ / 2 % (text.length * lineHeight);
		}
		// The clip hides lines scrolled above or below the box.
		g.setClip(x, y, w, h);
		g.setFont(Fonts.font);
		g.setColor(color);
		for (int i = 0; i < text.length; i++) {
			// Lines are inset 2 pixels from the box's left and top edges.
			g.drawString(text[i], x + 2, y + 2 + i * lineHeight - offset, Graphics.TOP | Graphics.LEFT);
		}
		// Without this the clip would keep later drawing confined to the box.
		Overlay.resetClip(g);
	}
	
	/** 按宽度与换行符拆成行 */
	private static String[] wrap(String text, int w) {
		Vector result = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				result.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && Fonts.font.substringWidth(text, start, i - start + 1) > w - 4) {
				result.addElement(text.substring(start, i));
				start = i;
			}
		}
		// The rest is always added, so empty text gives one empty line and text ending in a
		// newline gives a trailing empty line.
		result.addElement(text.substring(start));
		String[] rows = new String[result.size()];
		result.copyInto(rows);
		return rows;
	}
}
