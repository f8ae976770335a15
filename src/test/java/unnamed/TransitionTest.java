/*
 * Tests the screen transition. Each of the four modes must cover the whole screen and then uncover
 * it within 200 frames. A screen change must switch the screen only once the transition reports
 * covered.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TransitionTest {

	@Test
	public void everyModeCoversTheWholeScreenThenUncoversIt() {
		start();
		// A white 320 by 240 image shows any pixel that a mode leaves undrawn.
		Image image = Image.createImage(320, 240);
		Graphics g = image.getGraphics();
		int[] pixels = new int[320 * 240];
		for (byte mode = 0; mode < 4; mode++) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 320, 240);
			TransitionEffect.reset(true);
			int frames = 0;
			while (!TransitionEffect.draw(mode, true, g)) {
				assertTrue("mode " + mode + " fills in", ++frames < 200);
			}
			image.getRGB(pixels, 0, 320, 0, 0, 320, 240);
			for (int i = 0; i < pixels.length; i++) {
				// Only the low 24 bits are compared, so alpha is ignored and every pixel must be
				// black.
				assertEquals("mode " + mode + " pixel " + i, 0, pixels[i] & 0xFFFFFF);
			}
			TransitionEffect.reset(false);
			frames = 0;
			while (!TransitionEffect.draw(mode, false, g)) {
				assertTrue("mode " + mode + " shrinks", ++frames < 200);
			}
		}
	}

	@Test
	public void aChangeOfScreenPlaysTheTransitionToTheEnd() {
		toMainMenu();
		Clock.getInstance().changeScreen((byte) 2, 1, 1);
		// The screen stays 0 until the transition reaches state 2, when the new screen takes over.
		assertEquals(0, screen());
		waitUntil("covered", () -> ((Byte) get(Clock.getInstance(), "transition")) == 2);
		assertEquals(2, screen());
		waitUntil("uncovered", () -> ((Byte) get(Clock.getInstance(), "transition")) == 0);
	}
}
