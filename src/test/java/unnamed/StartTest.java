/*
 * Checks that start opens a sound prompt with sound on, and that moving right then confirming
 * turns sound off and opens the main menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void startAsksForSoundThenConfirmAppliesItAndOpensTheMainMenu() {
		start();
		assertEquals(0, screen());
		assertEquals(2, menuState());
		assertTrue(Settings.soundOn);
		key(RIGHT);
		assertEquals(2, menuState());
		key(FIRE);
		assertFalse(Settings.soundOn);
		assertEquals(0, menuState());
	}
}
