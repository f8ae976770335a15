/*
 * Opens the exit question from the main menu and checks that soft-left then stops the game loop
 * thread.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitEntryAsksAndSoftLeftQuitsTheMidlet() {
		toMainMenu();
		key(LEFT);
		key(FIRE);
		// 16 is the menu state of the exit question.
		assertEquals(16, menuState());
		Clock.getInstance().keyPressed(SOFT_L);
		assertNull("the game loop stops", get(Clock.getInstance(), "thread"));
	}
}
