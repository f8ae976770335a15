/*
 * Checks the field's item list opened with key '7' as game state 4: scrolling past the first five
 * rows, picking an item, refusing unusable items and picking from an empty list.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import org.junit.Test;

public class ItemMenuTest {

	private static ItemMenu list() {
		return (ItemMenu) get(GameState.getInstance(), "itemMenu");
	}

	private static int row() {
		// The absolute row is the cursor within the visible window plus the window's scroll
		// offset.
		return (Integer) get(list(), "cursor") + (Integer) get(list(), "scrollTop");
	}

	@Test
	public void pickingAnItemPastTheFirstFiveRowsExposesItsTypeAndAbsoluteIndex() {
		newGame();
		key('7');
		assertEquals(4, gameState());
		// Six downs from row 0 leave the cursor on window row 4 with the window scrolled by 2, so
		// the pick is absolute index 6.
		key(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(4, get(list(), "cursor"));
		assertEquals(2, get(list(), "scrollTop"));
		key(GameConfig.confirmKey);
		assertEquals(6, list().selectedIndex);
		assertEquals(2, list().selectedType);
		assertFalse(list().visible);
		assertEquals(0, gameState());
		assertEquals("选用 九转丹 类型2", get(GameState.messageBox, "text"));
		key(DOWN);
		assertFalse(GameState.messageBox.visible);
	}

	@Test
	public void anUnusableItemShowsTheMessageAndTheNextKeyOnlyClosesIt() {
		newGame();
		// Fire on row 4 is refused: the message shows, and skipNextKey makes the next key only
		// close it, so the row stays 4.
		key('7', DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue((Boolean) get(list(), "skipNextKey"));
		assertEquals(-1, list().selectedIndex);
		key(DOWN);
		assertFalse((Boolean) get(list(), "skipNextKey"));
		assertEquals(4, row());
		// item 5 is refused although its use type is not 0
		key(DOWN, '5');
		assertTrue((Boolean) get(list(), "skipNextKey"));
		assertEquals(-1, list().selectedIndex);
		key(UP, UP, SOFT_L);
		assertEquals(4, row());
		assertEquals(0, gameState());
	}

	@Test
	public void anEmptyListPicksNothing() {
		newGame();
		// Clearing the inventory after the new game leaves an item count of 0, so fire selects
		// nothing and the list stays open.
		ItemReader.reset();
		key('7', FIRE);
		assertEquals(0, get(list(), "itemCount"));
		assertEquals(-1, list().selectedIndex);
		assertEquals(4, gameState());
		key(SOFT_L);
		assertEquals(0, gameState());
	}
}
