package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import com.molyfun.spicyredcliff.mian.SpicyRedCliff;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless runner, with the JAD's
 * properties and record stores in memory, and drives it through Clock's key handling.
 */
class GameTestSupport {

	static final int SOFT_L = -6, SOFT_R = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static synchronized void start() {
		// Only one MIDlet runs per JVM; later calls reuse it.
		if (SpicyRedCliff.getInstance() == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "game.jad",
					SpicyRedCliff.class.getName() });
		}
		// A frame counter above 2 shows the loop thread is running.
		waitUntil("the loop runs", () -> Clock.frame > 2);
	}

	/** Presses and releases a key as the device does, then waits for a frame. */
	static void key(int... codes) {
		for (int code : codes) {
			// Waits out any screen transition before each press.
			waitUntil("no transition", () -> ((Byte) get(Clock.getInstance(), "transition")) == 0);
			Clock.getInstance().keyPressed(code);
			Clock.getInstance().keyReleased(code);
			// One frame lets the game act on the key before the next one is sent.
			frames(1);
		}
	}

	static void frames(int n) {
		int end = Clock.frame + n;
		waitUntil(n + " frames", () -> Clock.frame >= end);
	}

	interface Condition {
		boolean holds();
	}

	static void waitUntil(String what, Condition condition) {
		// The twenty-second limit turns a hang into a failed test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A private field of the game's own objects. */
	static Object get(Object owner, String name) {
		try {
			// Passing a Class reads a static field; otherwise it reads a field declared on the
			// object's own class, not a superclass.
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static byte screen() {
		return (Byte) get(Clock.getInstance(), "screen");
	}

	static MenuScreen menu() {
		return (MenuScreen) get(Clock.getInstance(), "menu");
	}

	static byte menuState() {
		return (Byte) get(menu(), "menuState");
	}

	/** From the opening question (sound off) to the main menu. */
	static void toMainMenu() {
		start();
		// Menu state 2 is the opening sound question; LEFT then FIRE answers it.
		if (screen() == 0 && menuState() == 2) {
			key(LEFT, FIRE);
		}
		waitUntil("main menu", () -> screen() == 0 && menuState() == 0);
	}

	/** The main menu, from the field too, as its settings panel goes back there. */
	static void backToMainMenu() {
		start();
		if (screen() == 2) {
			// Under Clock's lock, the three changes happen as one step for any code holding that
			// lock.
			synchronized (Clock.getInstance()) {
				GameState.getInstance().changeState(0);
				GameState.messageBox.setVisible(false);
				Clock.getInstance().changeScreen((byte) 0, 0, -1);
			}
		}
		toMainMenu();
	}

	/** A new game from the main menu, on the field. */
	static void newGame() {
		backToMainMenu();
		// Entry 0 starts a new game.
		while ((Byte) get(menu(), "selectedIndex") != 0) {
			key(RIGHT);
		}
		key(FIRE);
		waitUntil("the field", () -> screen() == 2 && ((Byte) get(Clock.getInstance(), "transition")) == 0);
	}

	static byte gameState() {
		return (Byte) get(GameState.getInstance(), "state");
	}
}
