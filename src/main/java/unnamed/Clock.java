/*
 * Owns the one full-screen canvas and the game-loop thread. Each frame runs update and render for
 * the current screen into an off-screen buffer, then repaints so paint copies that buffer to the
 * display. Screen 0 forwards to a MenuScreen and screen 2 to the GameState singleton. changeScreen
 * only records the target; render then runs the two-phase transition and calls enterScreen at its
 * midpoint. update, render and the key handlers are synchronized on the canvas, so key events
 * never interleave with a frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 全屏画布与游戏循环: 每帧更新当前画面, 画到缓冲图上再显示.
 * 画面 0 为主菜单 (MenuScreen), 画面 2 为游戏中 (GameState).
 * 切换画面时先用 TransitionEffect 盖住旧画面, 再揭开新画面.
 */
public final class Clock extends Canvas implements Runnable {
	
	/** 单例 */
	private static Clock instance;
	
	/** 帧计数 */
	public static int frame = 0;
	
	/** 当前画面 0-主菜单 2-游戏 */
	private byte screen = 0;
	
	/** 主菜单 */
	private MenuScreen menu;
	
	/** 切换中 0-无 1-盖住旧画面 2-揭开新画面 */
	private byte transition = 0;
	
	/** 切换效果模式 */
	private byte transitionMode;
	
	/** 切换目标画面与参数 */
	private byte nextScreen;
	/**
	 * Passed to openLoadMenu for screen 0, or cast to a byte map id for screen 2.
	 */
	private int nextArg;
	
	/** 缓冲图 */
	private Image buffer;
	
	/** 循环线程 */
	private Thread thread;
	
	private Clock() {
		setFullScreenMode(true);
		// Every frame is drawn into this buffer at the configured screen size, so GameConfig must
		// be loaded before the first getInstance.
		buffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		// The first screen is the opening sound question (menu state 2).
		ImageLoader.prepareMenu();
		menu = new MenuScreen(2);
		menu.prepareSubMenu();
		menu.openLoadMenu(-1);
	}
	
	public static Clock getInstance() {
		if (instance == null) {
			instance = new Clock();
		}
		return instance;
	}
	
	/** 启动循环 */
	public final void start() {
		thread = new Thread(this);
		thread.start();
	}
	
	/** 停止循环 */
	public final void stop() {
		// Clearing the field ends the while loop after the frame in progress; the thread itself is
		// not interrupted.
		thread = null;
	}
	
	/**
	 * 切换画面, 播放切换效果
	 * 
	 * @param target 目标画面
	 * @param mode 切换效果模式 0..3
	 * @param arg 目标画面参数: 画面 2 为进入的地图ID */
	public final void changeScreen(byte target, int mode, int arg) {
		nextScreen = target;
		nextArg = arg;
		transitionMode = (byte) mode;
		TransitionEffect.reset(true);
		// Setting transition starts the covering phase; the screen changes only when render sees
		// that phase finish.
		transition = 1;
	}
	
	/** 进入画面 */
	private void enterScreen(byte target, int arg) {
		// This runs inside render, under the canvas lock, while the old screen is covered.
		screen = target;
		switch (screen) {
		case 0:
			menu.reset();
			menu.prepareSubMenu();
			menu.openLoadMenu(arg);
			break;
		case 2:
			GameConfig.mapId = (byte) arg;
			GameState.getInstance().changeState(0);
			break;
		}
	}
	
	public void run() {
		Graphics g = buffer.getGraphics();
		while (thread != null) {
			long start = System.currentTimeMillis();
			update();
			render(g);
			repaint();
			serviceRepaints();
			frame++;
			// Sleeps for the rest of the frame budget. At 20 fps the budget is 50 ms, so a 35 ms
			// frame sleeps 15 ms and a 60 ms frame still sleeps 1 ms.
			long wait = 1000 / GameConfig.frameRate - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	private synchronized void update() {
		switch (screen) {
		case 0:
			menu.update();
			break;
		case 2:
			GameState.getInstance().update();
			break;
		}
	}
	
	/** 画当前画面与切换效果 */
	private synchronized void render(Graphics g) {
		Overlay.resetClip(g);
		switch (screen) {
		case 0:
			menu.paint(g);
			break;
		case 2:
			GameState.getInstance().paint(g);
			break;
		}
		Overlay.resetClip(g);
		// draw returns true when the current phase is complete. Phase 1 then enters the target
		// screen and restarts the effect in reveal mode, and phase 2 ends the transition.
		if (transition > 0 && TransitionEffect.draw(transitionMode, transition == 1, g)) {
			if (transition == 1) {
				enterScreen(nextScreen, nextArg);
				TransitionEffect.reset(false);
				transition = 2;
			} else {
				transition = 0;
			}
		}
	}
	
	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public synchronized void keyPressed(int keyCode) {
		// Keys are ignored while the transition plays.
		if (transition > 0) {
			return;
		}
		switch (screen) {
		case 0:
			menu.onKeyPressed(keyCode);
			break;
		case 2:
			GameState.getInstance().keyPressed(keyCode);
			break;
		}
	}
	
	/**
	 * Unlike keyPressed, releases are forwarded even during a transition.
	 */
	public synchronized void keyReleased(int keyCode) {
		switch (screen) {
		case 0:
			menu.onKeyReleased(keyCode);
			break;
		case 2:
			GameState.getInstance().keyReleased(keyCode);
			break;
		}
	}
}
