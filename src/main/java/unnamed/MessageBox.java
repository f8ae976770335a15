/*
 * A centered 160x40 prompt window at (80, 100). paint draws nothing while it is hidden, and the
 * text stays until setText replaces it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 屏幕中央的提示框.
 */
public final class MessageBox {
	
	/** 显示中 */
	public boolean visible = false;
	
	/** 提示文字 */
	private String text = "";
	
	public final void setVisible(boolean flag) {
		visible = flag;
	}
	
	public final void setText(String message) {
		text = message;
	}
	
	public final void paint(Graphics g) {
		if (visible) {
			Drawing.drawWindow(g, 80, 100, 160, 40);
			Drawing.drawCenteredText(g, text, 0xFFFFFF, 80, 100, 160, 40);
		}
	}
}
