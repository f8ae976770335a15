/*
 * Static helpers that draw the shared window, box and frame shapes, soft-key labels, centered
 * text, and numbers built from a digit strip image. Most composite helpers call drawBox,
 * drawCenteredText or drawNumber. drawNumber advances x glyph by glyph, so callers can chain
 * several pieces on one baseline. The text helpers set Fonts.font and a color on the passed
 * Graphics and leave them changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面绘制: 窗口, 框, 软键提示, 文字与图片数字.
 * 数字图片横排 11 个字: 0..9 与 "/".
 */
public final class Drawing {
	
	private Drawing() {
	}
	
	/** 窗口: 深色底与双线边 */
	public static void drawWindow(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x182848);
		g.fillRect(x, y, w, h);
		g.setColor(0xD0B060);
		// drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the border inside the filled
		// area; the inner line sits 2 pixels in on every side.
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}
	
	public static void fillBox(Graphics g, int x, int y, int w, int h) {
		drawWindow(g, x, y, w, h);
	}
	
	/** 单线框 */
	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x6080B0);
		g.drawRect(x, y, w - 1, h - 1);
	}
	
	/** 圆角底板 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x283860);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(0xFFFFFF);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
	}
	
	/** "确定" 在左软键一侧; 左手模式在右侧 */
	public static void drawOkHint(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		// The flag picks the corner. OK goes to the left position unless left-handed mode is on,
		// and drawBackHint passes the flag unnegated, so the two labels always take opposite
		// corners.
		drawSoftKey(g, "确定", !GameConfig.leftHanded, leftX, leftY, rightX, rightY);
	}
	
	/** "返回" 在右软键一侧; 左手模式在左侧 */
	public static void drawBackHint(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		drawSoftKey(g, "返回", GameConfig.leftHanded, leftX, leftY, rightX, rightY);
	}
	
	public static void drawLeftSoftKey(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		drawOkHint(g, leftX, leftY, rightX, rightY);
	}
	
	public static void drawRightSoftKey(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		drawBackHint(g, leftX, leftY, rightX, rightY);
	}
	
	private static void drawSoftKey(Graphics g, String label, boolean left, int leftX, int leftY, int rightX, int rightY) {
		g.setFont(Fonts.font);
		g.setColor(0xFFFFFF);
		if (left) {
			g.drawString(label, leftX, leftY, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.drawString(label, rightX, rightY, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/** 框内居中的文字 */
	public static void drawCenteredText(Graphics g, String text, int color, int x, int y, int w, int h) {
		g.setFont(Fonts.font);
		g.setColor(color);
		// The top offset centers one text line: a 40-high box with a 16-pixel font starts the text
		// 12 pixels down.
		g.drawString(text, x + w / 2, y + (h - Fonts.height) / 2, Graphics.TOP | Graphics.HCENTER);
	}
	
	public static void drawTextInBox(Graphics g, String text, int color, int x, int y, int w, int h) {
		drawCenteredText(g, text, color, x, y, w, h);
	}
	
	/** "值/上限" */
	public static void drawFraction(Graphics g, Image digits, int value, int max, int x, int y) {
		x = drawNumber(g, digits, value, x, y);
		// Glyph 10 is the slash in the strip.
		x = drawGlyph(g, digits, 10, x, y);
		drawNumber(g, digits, max, x, y);
	}
	
	/** 图片数字, 底边在 y; 返回其右边的横坐标 */
	public static int drawNumber(Graphics g, Image digits, int value, int x, int y) {
		// Negative values draw as 0, and each character '0'..'9' maps to glyph 0..9.
		String text = String.valueOf(value < 0 ? 0 : value);
		for (int i = 0; i < text.length(); i++) {
			x = drawGlyph(g, digits, text.charAt(i) - '0', x, y);
		}
		return x;
	}
	
	private static int drawGlyph(Graphics g, Image digits, int glyph, int x, int y) {
		// Each glyph is one eleventh of the strip width, so a 110-pixel strip gives 10-pixel
		// glyphs; the method returns x plus that width.
		int w = digits.getWidth() / 11;
		g.drawRegion(digits, glyph * w, 0, w, digits.getHeight(), 0, x, y, Graphics.BOTTOM | Graphics.LEFT);
		return x + w;
	}
	
	/** 框内图标与数字 */
	public static void drawIconValue(Graphics g, Image icon, int value, int x, int y, int w, int h) {
		drawBox(g, x, y, w, h);
		// Icons and digits are anchored at their bottom edge, so y + (h + icon height) / 2 centers
		// the icon vertically in the box.
		drawStat(g, icon, value, x + 4, y + (h + icon.getHeight()) / 2);
	}
	
	/** 框内图标与文字 */
	public static void drawIconText(Graphics g, Image icon, String text, int color, int x, int y, int w, int h) {
		drawBox(g, x, y, w, h);
		g.drawImage(icon, x + 4, y + h / 2, Graphics.VCENTER | Graphics.LEFT);
		drawCenteredText(g, text, color, x + icon.getWidth() + 4, y, w - icon.getWidth() - 4, h);
	}
	
	/** 高 h 的框内上下两行属性 */
	public static void drawTwoStats(Graphics g, Image icon1, int value1, Image icon2, int value2, int x, int y, int h) {
		drawStat(g, icon1, value1, x + 4, y + h / 2 - 2);
		drawStat(g, icon2, value2, x + 4, y + h - 4);
	}
	
	/** 列表中的一项: 名称与数量 */
	public static void drawItemEntry(Graphics g, String name, int color, Image digits, int count, int x, int y, int w, int h) {
		drawCenteredText(g, name, color, x, y, w * 2 / 3, h);
		// The name takes the left two thirds of the width, and the count starts right after it.
		drawNumber(g, digits, count, x + w * 2 / 3, y + (h + digits.getHeight()) / 2);
	}
	
	/** 图标与属性变化: 原值, 箭头, 新值 (升为绿色, 降为红色) */
	public static void drawStatChange(Graphics g, Image icon, Image digits, int oldValue, int newValue, int x, int y) {
		g.drawImage(icon, x, y, Graphics.BOTTOM | Graphics.LEFT);
		x = drawNumber(g, digits, oldValue, x + icon.getWidth() + 4, y);
		// The color tints only the arrow text; the numbers are image regions and keep their own
		// colors.
		g.setColor(newValue > oldValue ? 0x00FF00 : newValue < oldValue ? 0xFF0000 : 0xFFFFFF);
		g.setFont(Fonts.font);
		g.drawString("→", x + 2, y, Graphics.BOTTOM | Graphics.LEFT);
		drawNumber(g, digits, newValue, x + 4 + Fonts.font.stringWidth("→"), y);
	}
	
	/** 图标与数字, 底边在 y */
	public static void drawStat(Graphics g, Image icon, int value, int x, int y) {
		g.drawImage(icon, x, y, Graphics.BOTTOM | Graphics.LEFT);
		// Uses ImageLoader.digits, which loadMenu sets and unloadMenu clears.
		drawNumber(g, ImageLoader.digits, value, x + icon.getWidth() + 4, y);
	}
	
	/** 滚动文字从头开始 */
	public static void resetTicker() {
		TextPainter.ticker = 0;
	}
}
