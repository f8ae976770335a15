/*
 * Exercises the main menu with key presses: wrapping selection over seven entries, the help, about
 * and exit screens, the sound question and the more-games entry. Painting is observed through a
 * Graphics subclass that records drawn strings, and platformRequest is intercepted by swapping in
 * a delegating Emulator on MicroEmulator's bridge, restored in finally so later tests keep the
 * host's emulator.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

import com.molyfun.spicyredcliff.mian.SpicyRedCliff;

public class MainMenuTest {

	private static byte selected() {
		return (Byte) get(menu(), "selectedIndex");
	}

	/**
	 * Right moves one entry and wraps, so this loop ends for any index from 0 to 6.
	 */
	private static void select(int index) {
		while (selected() != index) {
			key(RIGHT);
		}
	}

	@Test
	public void leftAndRightWrapThroughTheSevenEntries() {
		toMainMenu();
		select(0);
		key(LEFT);
		assertEquals(6, selected());
		key(RIGHT);
		assertEquals(0, selected());
		// The keys '6' and '4' move like right and left: from 0 two sixes reach 2 and one four
		// goes back to 1.
		key('6', '6');
		assertEquals(2, selected());
		key('4');
		assertEquals(1, selected());
	}

	@Test
	public void helpAboutAndExitShowTheirScreensAndSoftRightGoesBack() {
		toMainMenu();
		// Each pair is an entry index and the menu state its screen uses; soft-right must bring
		// the menu back to state 0.
		int[][] entries = { { 4, 8 }, { 5, 4 }, { 6, 16 } };
		for (int[] entry : entries) {
			select(entry[0]);
			key(FIRE);
			assertEquals(entry[1], menuState());
			key(SOFT_R);
			assertEquals(0, menuState());
		}
		assertTrue(ImageLoader.helpLines.length > 1);
		assertTrue(ImageLoader.aboutLines.length > 1);
	}

	@Test
	public void soundEntryCancelsWithSoftRightAndConfirmApplies() {
		toMainMenu();
		boolean before = Settings.soundOn;
		select(3);
		key(FIRE);
		// the question shows the pending choice
		assertTrue(drawnStrings().contains(before ? "打开" : "关闭"));
		key(LEFT);
		assertTrue(drawnStrings().contains(before ? "关闭" : "打开"));
		key(SOFT_R);
		assertEquals(before, Settings.soundOn);
		key(FIRE, RIGHT, FIRE);
		assertEquals(!before, Settings.soundOn);
		assertEquals(0, menuState());
	}

	/** The strings one paint of the menu draws. */
	private static List<String> drawnStrings() {
		List<String> drawn = new ArrayList<>();
		// Holding the Clock's monitor, as backToMainMenu does too, keeps this paint from
		// overlapping code that synchronizes on it.
		synchronized (Clock.getInstance()) {
			// Only drawString is overridden; the test needs just the text of each string drawn.
			menu().paint(new Graphics() {
				public void drawString(String text, int x, int y, int anchor) {
					drawn.add(text);
				}
			});
		}
		return drawn;
	}

	/** The host's emulator, with platformRequest recorded and, when asked, refused. */
	static class Emulator implements MicroEmulator {
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		String url;
		boolean refuse;

		public boolean platformRequest(String request) {
			url = request;
			if (refuse) {
				// raise throws the checked ConnectionNotFoundException without a throws clause,
				// because T is taken as RuntimeException and the cast is erased at run time.
				Emulator.<RuntimeException>raise(new ConnectionNotFoundException("refused"));
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> void raise(Throwable t) throws T {
			throw (T) t;
		}

		/**
		 * Every other call goes to the host emulator, so record stores, properties and resources
		 * behave as before.
		 */
		public RecordStoreManager getRecordStoreManager() { return host.getRecordStoreManager(); }
		public Launcher getLauncher() { return host.getLauncher(); }
		public String getAppProperty(String key) { return host.getAppProperty(key); }
		public InputStream getResourceAsStream(String name) { return host.getResourceAsStream(name); }
		public void notifyDestroyed(MIDletContext context) { host.notifyDestroyed(context); }
		public void destroyMIDletContext(MIDletContext context) { host.destroyMIDletContext(context); }
		public int checkPermission(String permission) { return host.checkPermission(permission); }
	}

	@Test
	public void moreGamesRequestsTheJadUrlAndShowsAnAlertWhenRefused() {
		toMainMenu();
		Emulator emulator = new Emulator();
		MIDletBridge.setMicroEmulator(emulator);
		try {
			select(2);
			key(FIRE);
			// The request carries the URL configured in the JAD, and an accepted request keeps the
			// game's canvas on screen.
			assertEquals("http://localhost:8080/games", emulator.url);
			Display display = SpicyRedCliff.getInstance().display;
			assertSame(Clock.getInstance(), display.getCurrent());
			emulator.refuse = true;
			// A refused request shows an Alert; the test then puts the game's canvas back so later
			// tests see it.
			key(FIRE);
			assertTrue(display.getCurrent() instanceof Alert);
			display.setCurrent(Clock.getInstance());
		} finally {
			MIDletBridge.setMicroEmulator(emulator.host);
		}
	}
}
