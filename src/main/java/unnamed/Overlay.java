/*
 * Base for full-screen interfaces: each subclass paints itself and may first reset the clip to the
 * whole screen and fill it black, using GameConfig's screen size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 全屏界面的基类: 清屏与恢复裁剪区.
 */
public abstract class Overlay {
	
	/** 绘制界面 */
	public abstract void paint(Graphics g);
	
	/** 清屏为黑色 */
	protected final void onPaintBase(Graphics g) {
		// The clip goes back to full screen first, so a clip left by earlier drawing cannot shrink
		// the black fill.
		resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
	
	/** 裁剪区恢复为全屏 */
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
