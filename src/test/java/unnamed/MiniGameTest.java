/*
 * Runs the mini-game scene outside the field, frame by frame, until its state reaches the black
 * end state, and checks the two endings: three hits open an event screen and set a progress flag,
 * while reaching the end leaves neither. It also checks that the field hands control to the scene
 * and takes it back, that rectangles only intersect when they overlap, and that a full obstacle
 * pool skips a spawn.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameTestSupport.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MiniGameTest {

	/** Runs the scene as the field does, frame by frame, until its update has run its exit. */
	private static void play(GameScene scene, int key) {
		Graphics g = Image.createImage(320, 240).getGraphics();
		scene.start();
		if (key != 0) {
			scene.keyPressed(key);
		}
		// Paint runs before update each frame; the 20000-frame bound turns a scene that never ends
		// into a failure.
		for (int frame = 0; GameScene.sceneState != GameScene.STATE_BLACK; frame++) {
			assertTrue("the mini-game ends", frame < 20000);
			scene.paint(g);
			scene.update();
		}
	}

	@Test
	public void theThirdHitEndsWithTheEventScreenAndFlag0x40() {
		start();
		ProgressReader.reset();
		GameConfig.noDamage = false;
		// With damage on and no key pressed, the third hit opens event screen 1 with argument 3
		// and sets flag 0x40.
		play(new GameScene(), 0);
		assertEquals(0, ScrollBackground.state);
		assertTrue(ScreenManager.isActive(1));
		assertEquals(3, ScreenManager.argument);
		assertEquals(0x40, ProgressReader.flags);
	}

	@Test
	public void reachingTheEndPlaysTheEndingWalkAndLeavesNoEvent() {
		start();
		ProgressReader.reset();
		ScreenManager.screen = -1;
		GameConfig.noDamage = true;
		Settings.soundOn = false;
		// With no damage and right held, the scene plays its ending walk; noDamage is switched
		// back off so later tests take hits again.
		play(new GameScene(), RIGHT);
		GameConfig.noDamage = false;
		assertEquals(1, ScrollBackground.state);
		assertFalse(ScreenManager.isActive(1));
		assertEquals(0, ProgressReader.flags);
	}

	@Test
	public void theFieldStartsTheMiniGameAndTakesControlBack() {
		newGame();
		// Key '3' on the field starts the scene as game state 3, and the field drops it once the
		// scene exits.
		key('3');
		assertEquals(3, gameState());
		assertNotNull(get(GameState.getInstance(), "scene"));
		waitUntil("the scene's exit", () -> gameState() == 0);
		assertNull(get(GameState.getInstance(), "scene"));
	}

	@Test
	public void rectanglesIntersectOnlyWhenTheyOverlap() {
		// Boxes that only touch along an edge do not intersect, and a box lying inside another
		// does.
		assertTrue(Collision.intersects(0, 0, 10, 10, 9, 9, 6, 6));
		assertFalse(Collision.intersects(0, 0, 10, 10, 10, 0, 6, 6));
		assertFalse(Collision.intersects(0, 0, 10, 10, 0, 10, 6, 6));
		assertTrue(Collision.intersects(5, 5, 2, 2, 0, 0, 20, 20));
	}

	@Test
	public void aFullObstaclePoolSkipsTheSpawn() {
		start();
		Runner runner = new Runner();
		runner.loadImages();
		runner.reset();
		ScrollBackground.reset();
		runner.spawning = true;
		// All obstacles sit at 1000 and are marked 0, so with the pool full the update at counter
		// 30 spawns nothing and only moves index 1 of each by 4, from 1000 to 996.
		int[][] obstacles = (int[][]) get(runner, "obstacles");
		for (int[] obstacle : obstacles) {
			obstacle[0] = 1000;
			obstacle[1] = 1000;
			obstacle[3] = 0;
		}
		GameScene.frameCounter = 30;
		runner.update();
		for (int[] obstacle : obstacles) {
			assertEquals(996, obstacle[1]);
		}
		// Marking slot 7 with -1 frees it, so at counter 841 the spawn takes that slot, placing it
		// at 200 and marking it 0.
		obstacles[7][3] = -1;
		GameScene.frameCounter = 29 * 29;
		runner.update();
		assertEquals(200, obstacles[7][1]);
		assertEquals(0, obstacles[7][3]);
	}
}
