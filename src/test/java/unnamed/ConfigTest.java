/*
 * Checks that GameConfig reads key codes, the confirm key, flags and screen values from its
 * configuration, and unit-tests ResourceUtil's section, key, split and hash-ranking helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void loadKeysAndSystemReadsTheKeysSystemAndGameSections() {
		GameConfig.loadKeysAndSystem();
		assertEquals(-6, GameConfig.keySoftLeft);
		assertEquals(-7, GameConfig.keySoftRight);
		assertEquals(-5, GameConfig.keyFire);
		assertEquals(-1, GameConfig.keyUp);
		assertEquals(-2, GameConfig.keyDown);
		assertEquals(-3, GameConfig.keyLeft);
		assertEquals(-4, GameConfig.keyRight);
		assertEquals('#', GameConfig.confirmKey);
		assertFalse(GameConfig.noDamage);
		assertEquals(320, GameConfig.screenWidth);
		assertEquals(120, GameConfig.centerY);
		assertEquals(1, GameConfig.mapId);
	}

	@Test
	public void sectionsEndAtTheNextOneAndKeysMatchWholeNames() {
		// Section a ends at "[b]", and the keys "1" with "11" and "teams" with "team" test
		// whole-name matching.
		String text = "[a]\nteams=0,1\nteamEquipment0=5\n1=x\n11=y\n[b]\nteams=9\n";
		String a = ResourceUtil.getSection(text, "a");
		assertEquals("0,1", ResourceUtil.getValue(a, "teams"));
		assertEquals("5", ResourceUtil.getValue(a, "teamEquipment0"));
		assertEquals("x", ResourceUtil.getValue(a, "1"));
		assertEquals("y", ResourceUtil.getValue(a, "11"));
		// "team" is only a prefix of "teams", so no line matches.
		assertNull(ResourceUtil.getValue(a, "team"));
		assertEquals("9", ResourceUtil.getValue(ResourceUtil.getSection(text, "b"), "teams"));
		assertNull(ResourceUtil.getSection(text, "c"));
		// A blank part between two separators trims to an empty string.
		assertArrayEquals(new String[] { "0", "", "2" }, ResourceUtil.split("0, ,2", ','));
	}

	@Test
	public void findIndicesRanksHashesAndSharesAPlaceForRepeats() {
		// Ascending with repeats sharing a place: both -4s rank 0, 7 ranks 1 and 9 ranks 2.
		assertArrayEquals(new int[] { 2, 0, 1, 0 }, ResourceUtil.findIndices(new long[] { 9, -4, 7, -4 }, true, true));
		// Descending: 9 ranks 0, 7 ranks 1 and both -4s share 2.
		assertArrayEquals(new int[] { 0, 2, 1, 2 }, ResourceUtil.findIndices(new long[] { 9, -4, 7, -4 }, false, true));
		// Without unique every hash takes its own place, so the earlier -4 takes 0 and the later
		// one takes 1.
		assertArrayEquals(new int[] { 3, 0, 2, 1 }, ResourceUtil.findIndices(new long[] { 9, -4, 7, -4 }, true, false));
	}
}
