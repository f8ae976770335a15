/*
 * Tests that a game saved from the field into the first slot loads back from the main menu with
 * party, money, items, flags and map restored. They also check that saving over a used slot asks
 * first and that an empty slot reports so. `saveFromTheField` and `openLoadMenu` drive the same
 * save manager through key presses. They poll its `state` and `selector` fields, so each step
 * asserts the state the previous key should have left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import org.junit.Test;

public class SaveLoadTest {

	private static final SaveManager SAVES = SaveManager.getInstance();

	private static byte state() {
		return (Byte) get(SAVES, "state");
	}

	private static String caption(int slot) {
		return ((String[]) get(SAVES, "slots"))[slot];
	}

	/** Saves into the first slot from the field and comes back. */
	private static void saveFromTheField() {
		key('1');
		assertEquals(2, gameState());
		// Walks the cursor up until it sits on slot 0, whatever slot was last chosen.
		while ((Byte) get(SAVES, "selector") != 0) {
			key(UP);
		}
		key(FIRE);
		// State 1 is the overwrite prompt shown for a used slot, which a second FIRE gets past.
		if (state() == 1) {
			key(FIRE);
		}
		waitUntil("saved", () -> state() == 3);
		// After the save reaches state 3, DOWN returns the manager to state 0 and soft right
		// leaves to game state 0.
		key(DOWN);
		assertEquals(0, state());
		key(SOFT_R);
		assertEquals(0, gameState());
	}

	/** Main menu entry 1, the load menu. */
	private static void openLoadMenu() {
		backToMainMenu();
		while ((Byte) get(menu(), "selectedIndex") != 1) {
			key(RIGHT);
		}
		key(FIRE);
		assertEquals(1, menuState());
	}

	@Test
	public void aSavedGameLoadsBackFromTheMainMenu() {
		newGame();
		// The changes are made while holding the clock's monitor, so code synchronized on the
		// clock sees them all at once.
		synchronized (Clock.getInstance()) {
			PlayerReader.members[0].equipment[0] = -1;
			PlayerReader.members[0].setLevel(7);
			PlayerReader.members[1].setHp(33);
			PlayerReader.members[1].skillLevels[3] = 4;
			PlayerReader.money = 4321;
			ItemReader.addItem(5, 0, 10);
			ItemReader.removeItem(0, 0, 1);
			GameState.getInstance().setFlag(0x40);
			GameConfig.mapId = 3;
		}
		// Read after unequipping and levelling, so the load must rebuild the same derived attack.
		int attack = PlayerReader.members[0].attack;
		saveFromTheField();
		// The caption holds map 3, the level 7 and a timestamp.
		assertTrue(caption(0), caption(0).matches("地图3 刘备Lv7 \\d+\\.\\d+_\\d+:\\d\\d"));

		newGame();
		// Clearing progress and checking the starting 1000 money ensures every value asserted
		// below must come from the save.
		ProgressReader.reset();
		assertEquals(1000, PlayerReader.money);
		openLoadMenu();
		while ((Byte) get(SAVES, "selector") != 0) {
			key(UP);
		}
		key(FIRE);
		waitUntil("the field", () -> screen() == 2 && ((Byte) get(Clock.getInstance(), "transition")) == 0);
		assertEquals(7, PlayerReader.members[0].level);
		assertEquals(-1, PlayerReader.members[0].equipment[0]);
		assertEquals(attack, PlayerReader.members[0].attack);
		assertEquals(33, PlayerReader.members[1].hp);
		assertEquals(4, PlayerReader.members[1].skillLevels[3]);
		assertEquals(4321, PlayerReader.money);
		// The low 16 bits of the entry are compared against the count after the 10 added above.
		assertEquals(15, ItemReader.getEntry(5, 0) & 0xFFFF);
		assertEquals(2, ItemReader.getItems(0).size());
		assertEquals(3, ItemReader.getTasks().size());
		assertEquals(0x40, ProgressReader.flags);
		assertEquals(3, GameConfig.mapId);
	}

	@Test
	public void aSavedSlotAsksBeforeItIsOverwritten() {
		newGame();
		saveFromTheField();
		String first = caption(0);
		PlayerReader.members[0].setLevel(9);
		// Slot 0 is now used, so FIRE stops at the prompt instead of saving.
		key('1', FIRE);
		assertEquals(1, state());
		key(SOFT_R);
		assertEquals(0, state());
		// Cancelling with soft right leaves the earlier caption in place.
		assertEquals(first, caption(0));
		key(FIRE, SOFT_L);
		waitUntil("saved", () -> state() == 3);
		// The caption now shows the level set after the first save.
		assertTrue(caption(0).startsWith("地图1 刘备Lv9 "));
	}

	@Test
	public void anEmptySlotSaysSoAndSoftRightGoesBackToTheMainMenu() {
		openLoadMenu();
		// Picks a slot that no save has filled, which stops in state 1 with `busy` false.
		key(DOWN, DOWN, FIRE);
		assertEquals(1, state());
		assertFalse((Boolean) get(SAVES, "busy"));
		key(DOWN);
		assertEquals(0, state());
		assertEquals(1, menuState());
		key(SOFT_R);
		assertEquals(0, menuState());
	}
}
