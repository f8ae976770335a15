/*
 * Drives the in-game menu with real key presses on a fresh new game per test, checking the party
 * and inventory setup and then each panel in tab order: status, equipment, items, skills, tasks
 * and settings. Private menu state is read by reflection through get, and messages are checked and
 * closed by assertMessage, so every key sequence depends on the menu's stage numbers and on the
 * order of rows in the new-game data.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import org.junit.Test;

public class GameMenuTest {

	private static final GameMenu MENU = GameMenu.getInstance();

	private static int stage() {
		return (Byte) get(MENU, "stage");
	}

	private static Character member(int i) {
		return PlayerReader.members[i];
	}

	/** A new game with the game menu open on the given panel. */
	private static void openPanel(int tab) {
		// Soft-left on the field opens the menu as game state 1, and each right key moves one tab.
		newGame();
		key(SOFT_L);
		assertEquals(1, gameState());
		for (int i = 0; i < tab; i++) {
			key(RIGHT);
		}
		assertEquals(tab, (byte) (Byte) get(MENU, "tabIndex"));
	}

	/** The message shown, closed by the next key. */
	private static void assertMessage(String text) {
		// The box must show exactly this text; any key, here down, closes it, so the keys that
		// follow act on the menu again.
		assertTrue(GameState.messageBox.visible);
		assertEquals(text, get(GameState.messageBox, "text"));
		key(DOWN);
		assertFalse(GameState.messageBox.visible);
	}

	@Test
	public void newGameBuildsThePartyInventoryAndMoneyFromA1() {
		newGame();
		assertEquals(0, gameState());
		// The party of two at levels 5 and 3, the equipment, the 1000 money and the item counts
		// come from the new-game data; -1 marks an empty equipment slot.
		assertEquals(2, PlayerReader.partyCount);
		assertEquals(5, member(0).level);
		assertEquals(3, member(1).level);
		assertArrayEquals(new byte[] { 0, 3, -1, -1, -1 }, member(0).equipment);
		assertEquals(member(0).maxHp, member(0).hp);
		assertEquals(1000, PlayerReader.money);
		assertEquals(3, ItemReader.getItems(0).size());
		assertEquals(7, ItemReader.getItems(5).size());
		// The low 16 bits of an entry hold its count, so the first entry of category 5 has 5
		// copies.
		assertEquals(5, ItemReader.getEntry(5, 0) & 0xFFFF);
		assertEquals(3, ItemReader.getTasks().size());
	}

	@Test
	public void statusPanelMovesThroughTheMembersAndSoftRightReturnsToTheField() {
		openPanel(0);
		// Fire enters the status panel and right moves to member 1; the test waits two frames
		// before reading the displayed values.
		key(FIRE, RIGHT);
		frames(2);
		assertEquals(member(1).hp, MENU.displayedHp);
		assertEquals(member(1).maxMp, MENU.displayedMaxMp);
		key(RIGHT);
		frames(2);
		assertEquals(member(0).hp, MENU.displayedHp);
		// The first soft-right leaves the panel for stage 0, and the second closes the menu back
		// to the field, after which the portraits are released.
		key(SOFT_R);
		assertEquals(0, stage());
		key(SOFT_R);
		assertEquals(0, gameState());
		assertNull(ImageLoader.portraits);
	}

	@Test
	public void equipmentPanelRemovesChecksOwnerAndLevelAndSwaps() {
		openPanel(1);
		int attack = member(0).attack;
		assertTrue(member(0).hasSetBonus);
		// Removes member 0's weapon: the item goes back to the first weapon entry, whose count
		// becomes 2, the set bonus is lost and the attack falls by 15.
		key(FIRE, FIRE, DOWN, FIRE);
		assertEquals(-1, member(0).equipment[0]);
		assertEquals(2, ItemReader.getEntry(0, 0) & 0xFFFF);
		assertFalse(member(0).hasSetBonus);
		assertEquals(attack - 10 - 5, member(0).attack);
		assertMessage("  卸载成功  ");
		key(FIRE);
		assertEquals(3, stage());
		// Fire after the message opens the item list as stage 3; moving down previews the next
		// item, with valueTemp holding the current hit and newValue the hit plus 3.
		key(DOWN);
		frames(2);
		// the preview shows the hit with the highlighted item against the current one
		assertEquals(member(0).hit, get(MENU, "valueTemp"));
		assertEquals(member(0).hit + 3, get(MENU, "newValue"));
		assertEquals(-1, member(0).previewEquipment[0]);
		key(FIRE);
		assertMessage(" 专用人物限制 ");
		key(DOWN, FIRE);
		assertMessage(" 等级限制 ");
		// After the owner-only and the level-limited items are refused, two rows up is the
		// original weapon, and equipping it brings the attack back.
		key(UP, UP, FIRE);
		assertEquals(0, member(0).equipment[0]);
		assertEquals(attack, member(0).attack);
		assertMessage(" 装备成功 ");
		// member 1 takes the owner-only blade, then swaps it for the sword
		key(RIGHT, FIRE, DOWN, FIRE);
		assertEquals(1, member(1).equipment[0]);
		assertMessage(" 装备成功 ");
		key(FIRE, FIRE, FIRE);
		assertEquals(0, member(1).equipment[0]);
		assertEquals(1, ItemReader.getItem(0, ItemReader.getItems(0).size() - 1).id);
		assertMessage(" 装备成功 ");
	}

	@Test
	public void itemsPanelUsesOnOneOrThePartyRefusesSpecialItemsAndDropsWithAWrappingCount() {
		openPanel(2);
		// Category 4 loses its only copy first, so opening it shows the empty-category message.
		ItemReader.removeItem(4, 0, 1);
		key(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertMessage(" 无当前种类物品 ");
		member(0).setHp(10);
		member(1).setHp(10);
		key(DOWN, FIRE);
		assertEquals(2, stage());
		// Three fires pick the first medicine and use it on member 0: HP rises from 10 to 110 and
		// the count drops from 5 to 4.
		key(FIRE, FIRE, FIRE);
		assertEquals(110, member(0).hp);
		assertEquals(4, ItemReader.getEntry(5, 0) & 0xFFFF);
		assertMessage(" 单体使用成功 ");
		// The third item is used on the whole party, so each member gains 50 plus a tenth of max
		// HP.
		key(DOWN, DOWN, FIRE, FIRE, FIRE);
		assertEquals(10 + 50 + member(1).maxHp / 10, member(1).hp);
		assertEquals(110 + 50 + member(0).maxHp / 10, member(0).hp);
		assertMessage(" 队伍使用成功 ");
		// the peach raises a level and gives a point, and its only copy is used up
		int points = member(0).skillPoints;
		key(DOWN, DOWN, DOWN, FIRE, FIRE, FIRE);
		assertEquals(6, member(0).level);
		assertEquals(points + 1, member(0).skillPoints);
		assertEquals(6, ItemReader.getItems(5).size());
		assertMessage(" 单体使用成功 ");
		// With the peach gone, the same row now holds a special item, which cannot be used.
		key(DOWN, DOWN, DOWN, FIRE, FIRE);
		assertMessage(" 特殊物品不能使用 ");
		// drop two of the three qi pills: left from 1 wraps to 3, right from 3 wraps to 1
		key(UP, UP, FIRE, DOWN, FIRE);
		assertEquals(4, stage());
		key(LEFT);
		assertEquals(3, get(MENU, "dropCount"));
		key(RIGHT);
		assertEquals(1, get(MENU, "dropCount"));
		// A second right makes the count 2; fire moves to the confirmation at stage 5 and the next
		// fire drops them, leaving 1.
		key(RIGHT, FIRE);
		assertEquals(5, stage());
		key(FIRE);
		assertEquals(1, ItemReader.getEntry(5, 1) & 0xFFFF);
		assertMessage("丢弃成功");
	}

	@Test
	public void droppingTheLastCopyOfACategoryGoesBackToTheCategories() {
		openPanel(2);
		// Dropping the only item of category 4 empties it, and the menu returns to the category
		// list at stage 1.
		key(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, FIRE);
		assertEquals(0, ItemReader.getItems(4).size());
		assertEquals(1, stage());
		assertMessage("丢弃成功");
		key(FIRE);
		assertMessage(" 无当前种类物品 ");
	}

	@Test
	public void itemsPanelEquipsOnTheChosenMember() {
		openPanel(2);
		// Right and fire choose member 1, so the category 2 item lands in that member's equipment
		// slot 2 and its stack drops to 1.
		key(FIRE, DOWN, DOWN, FIRE, FIRE, FIRE, RIGHT, FIRE);
		assertEquals(4, member(1).equipment[2]);
		assertEquals(1, ItemReader.getEntry(2, 0) & 0xFFFF);
		assertMessage(" 装备成功 ");
	}

	@Test
	public void skillPanelChecksLevelThenCapThenPointsAndSpendsOne() {
		openPanel(3);
		// Two fires open the skill list as stage 2, and two more raise the highlighted skill at
		// index 2 to level 2 for one point.
		key(FIRE, FIRE);
		assertEquals(2, stage());
		int points = member(0).skillPoints;
		key(FIRE, FIRE);
		assertEquals(2, member(0).skillLevels[2]);
		assertEquals(points - 1, member(0).skillPoints);
		assertMessage(" 加点成功 ");
		// With no points left, the next three tries show the order of the checks: a skill above
		// the member's level reports the level, a capped skill reports the cap, and only then does
		// the lack of points show, leaving skill 5 at 0.
		member(0).skillPoints = 0;
		key(RIGHT, FIRE, FIRE);
		assertMessage(" 等级不够 ");
		key(DOWN, LEFT, FIRE, FIRE);
		assertMessage(" 已达到最高等级 ");
		key(RIGHT, FIRE, FIRE);
		assertMessage(" 没有技能点数 ");
		assertEquals(0, member(0).skillLevels[5]);
	}

	@Test
	public void taskPanelListsTheTasksAndDescribesTheHighlightedOne() {
		openPanel(4);
		key(FIRE);
		assertEquals(1, stage());
		// The description lines kept by TextPainter follow the highlighted row.
		String[] lines = (String[]) get(TextPainter.class, "lines");
		assertEquals("桃园结义:", lines[0]);
		key(DOWN);
		assertEquals(1, get(MENU, "selectedRow"));
		lines = (String[]) get(TextPainter.class, "lines");
		assertEquals("讨伐黄巾:", lines[0]);
	}

	@Test
	public void settingsPanelTogglesSoundAndGoesBackToTheMainMenuClearingProgress() {
		openPanel(5);
		boolean sound = Settings.soundOn;
		// Toggles sound in the settings panel, then sets flag 0x40 so that going back to the main
		// menu can be seen clearing progress, items and tasks.
		key(FIRE, FIRE, LEFT, FIRE);
		assertEquals(!sound, Settings.soundOn);
		GameState.getInstance().setFlag(0x40);
		key(SOFT_R, DOWN, FIRE, FIRE);
		// The change of screen takes several frames, so the test waits for it.
		waitUntil("the main menu", () -> screen() == 0);
		assertEquals(0, ProgressReader.flags);
		assertEquals(0, ItemReader.getItems(5).size());
		assertEquals(0, ItemReader.getTasks().size());
		waitUntil("the menu", () -> menuState() == 0);
	}
}
