/*
 * Drives the title menu as a state machine keyed on menuState: a main-menu carousel, a forwarded
 * save scene, a sound on/off dialog, about and help pages, and an exit confirmation. onKeyPressed
 * moves between states and runs actions, and paint draws whatever the current state shows. update
 * does work only in state 1, where it and key input are passed to the SaveManager scene set by
 * openLoadMenu. The constructor stores the newest instance in a static field, so static code can
 * return it to the main menu through resetState. prepareSubMenu must run before main-menu
 * navigation because it sets maxIndex from the number of menu item images.
 */
package unnamed;

import com.molyfun.spicyredcliff.mian.SpicyRedCliff;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Overlay {
	
	/** 单例 */
	private static MenuScreen instance;
	
	/** 游戏中场景实例 */
	private static SaveManager activeScene;
	
	/** 界面配置实例 */
	private static Config uiHelper;
	
	/** 主菜单选中项索引 */
	private byte selectedIndex = 0;
	
	/** 菜单状态  0-主菜单 1-场景中 2-音效选项 4-关于 8-帮助 16-退出确认 */
	private byte menuState = 2;
	
	/** 主菜单最大索引 */
	private byte maxIndex = 0;
	
	/** 按钮标签 <br>
	 * 0-确定 <br>
	 * 1-返回 <br>
	 * 2-打开 <br>
	 * 3-关闭 <br>
	 * 4-退出 */
	private String[] buttonLabels = { "确定", "返回", "打开", "关闭", "退出" };
	
	/** 菜单文本内容 <br>
	 * 0-音效开关询问 <br>
	 * 1-帮助标题 <br>
	 * 2-关于标题 <br>
	 * 3-退出确认 <br>
	 * 4-开启选项 <br>
	 * 5-关闭选项 */
	private String[] menuTexts = {
		"是否打开音效",
		"帮助",
		"关于",
		"确定退出游戏?",
		"打开",
		"关闭"};
	
	/** 音效开关临时标志 */
	private boolean soundEnabled = Settings.soundOn;
	
	/** 箭头抖动偏移量 */
	private byte shakeOffset = 0;
	
	/** 子选项索引 */
	private byte subIndex = 0;
	
	/** 浏览器打开标志 */
	public static boolean browserOpened = false;
	
	/** 构造函数
	 * 
	 * @param initialState 初始状态
	 * @see MenuScreen menuState */
	public MenuScreen(int initialState) {
		// Keeps the latest instance for the static resetState; constructing another menu replaces
		// it.
		instance = this;
		uiHelper = Config.getInstance();
		menuState = (byte) initialState;
	}
	
	/** 松开按键
	 * 
	 * @param keyCode 按键 */
	public final void onKeyReleased(int keyCode) {
	}
	
	/** 按下屏幕
	 * 
	 * @param pointerX 按下位置横坐标
	 * @param pointerY 按下位置纵坐标 */
	public final void onPointerPressed(int pointerX, int pointerY) {
	}
	
	/** 按下按键
	 * 
	 * @param keyCode 被按下的按键 */
	public final void onKeyPressed(int keyCode) {
		switch (menuState) {
		case 0:
			// 52, 53 and 54 are the MIDP number-key codes for 4, 5 and 6. They act as left, select
			// and right alongside the mapped keys.
			if (keyCode == GameConfig.keyLeft || keyCode == 52) {
				// Pre-decrement wraps to the end: from index 0 the value becomes -1, fails the
				// test and is replaced by maxIndex, for example 6 when seven item images exist.
				selectedIndex = --selectedIndex > -1 ? selectedIndex : maxIndex;
			}
			if (keyCode == GameConfig.keyRight || keyCode == 54) {
				// Post-increment compares the old value. At index 6 with maxIndex 6 the test fails
				// and the index wraps to 0; otherwise the incremented value is kept.
				selectedIndex = selectedIndex++ < maxIndex ? selectedIndex : 0;
			}
			if (keyCode == GameConfig.keyFire
				|| keyCode == GameConfig.keySoftLeft
				|| keyCode == 53) {
				switch (selectedIndex) {
				case 0://开始
					// The game section is parsed again before each new game, so team, equipment,
					// package and money start from the configured values.
					GameConfig.reloadGameConfig();
					startGame();
					break;
				case 1://进入子场景
					menuState = 1;
					break;
				case 2://更多
					try {
						// Opens the URL in the GameCenterUrl application property. In MIDP a true
						// result means the app must exit before the request is served, which is
						// why it quits below.
						browserOpened = SpicyRedCliff
								.getInstance()
								.platformRequest(
												SpicyRedCliff.getInstance().getAppProperty(
																				"GameCenterUrl"));
					} catch (ConnectionNotFoundException e) {
						Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
						e.printStackTrace();
						Log.flush();
						Alert alert = new Alert(
								"调用浏览器出现错误!",
								e.toString(),
								null,
								AlertType.ERROR);
						// Alert.FOREVER keeps the error on screen until the user dismisses it.
						alert.setTimeout(Alert.FOREVER);
						SpicyRedCliff.getInstance().display.setCurrent(alert);
					}
					if (browserOpened) {
						SpicyRedCliff.quitApp();
					}
					break;
				case 3://音效
					// Copies the current setting into the temporary flag so a toggle discarded
					// earlier with the right soft key does not reappear.
					soundEnabled = Settings.soundOn;
					menuState = 2;
					break;
				case 4://帮助
					menuState = 8;
					break;
				case 5://关于
					menuState = 4;
					break;
				case 6://退出
					menuState = 16;
					break;
				}
			}
			break;
		case 1:
			// activeScene is set only by openLoadMenu; entering state 1 without it throws
			// NullPointerException.
			activeScene.onKey(keyCode);
			break;
		case 2:
			if (keyCode == GameConfig.keyLeft || keyCode == GameConfig.keyRight
				|| keyCode == 52 || keyCode == 54) {
				// Left and right only flip the temporary flag; Settings stays unchanged until the
				// choice is confirmed.
				soundEnabled = !soundEnabled;
			} else if (keyCode == GameConfig.keySoftRight) {
				menuState = 0;
			} else if (keyCode == GameConfig.keySoftLeft
						|| keyCode == 53 || keyCode == GameConfig.keyFire) {
				// Confirming commits the flag and immediately starts or stops sound to match it.
				Settings.soundOn = soundEnabled;
				if (Settings.soundOn) {
					Settings.startSound();
				} else {
					Settings.stopSound();
				}
				menuState = 0;
			}
			break;
		case 4:
			if (keyCode == GameConfig.keySoftRight) {
				menuState = 0;
			}
			break;
		case 8:
			if (keyCode == GameConfig.keySoftRight) {
				menuState = 0;
			}
			break;
		case 16:
			// Only subIndex 0 has handling; prepareSubMenu sets it to 0.
			switch (subIndex) {
			case 0:
				if (keyCode == GameConfig.keySoftRight) {
					menuState = 0;
				} else if (keyCode == GameConfig.keySoftLeft) {
					SpicyRedCliff.quitApp();
				}
				break;
			}
			break;
		}
	}
	
	/** 绘制图案
	 * 
	 * @param g 图形上下文 */
	public final void paint(Graphics g) {
		// The base overlay is painted first, then the content for the current state on top of it.
		onPaintBase(g);
		switch (menuState) {
		case 0:// 主菜单
			g.drawImage(ImageLoader.menuBackground, 0, 0, 0);
			// Anchor 17 is TOP|HCENTER, so the selected item image is centred horizontally with
			// its top at three quarters of the height, 180 on a 240-high screen.
			g.drawImage(
			ImageLoader.menuItems[selectedIndex],
			GameConfig.centerX,
			GameConfig.screenHeight * 3 / 4,
			17);
			// The arrows alternate between two spots. When frame % 10 is 6 to 9 they sit at one
			// fifth and four fifths of the width, 64 and 256 on a 320-wide screen; on the other
			// six frames each moves 8 pixels outward.
			if (Clock.frame % 10 > 5) {
				// Anchor 24 is TOP|RIGHT, so the left arrow's right edge is at the given x.
				g.drawImage(ImageLoader.menuArrow,
				GameConfig.screenWidth / 5,
				GameConfig.screenHeight * 3 / 4, 24);
				// Transform 2 mirrors the arrow horizontally so one image serves both sides, and
				// anchor 0 puts the mirrored copy's left edge at the given x.
				g.drawRegion(
				ImageLoader.menuArrow,
				0,
				0,
				ImageLoader.menuArrow.getWidth(),
				ImageLoader.menuArrow.getHeight(),
				2,
				GameConfig.screenWidth * 4 / 5,
				GameConfig.screenHeight * 3 / 4,
				0);
			} else {
				g.drawImage(
				ImageLoader.menuArrow,
				GameConfig.screenWidth / 5 - 8,
				GameConfig.screenHeight * 3 / 4,
				24);
				g.drawRegion(
				ImageLoader.menuArrow,
				0,
				0,
				ImageLoader.menuArrow.getWidth(),
				ImageLoader.menuArrow.getHeight(),
				2,
				GameConfig.screenWidth * 4 / 5 + 8,
				GameConfig.screenHeight * 3 / 4,
				0);
			}
			break;
		case 1:// 游戏
			activeScene.paint(g);
			break;
		case 2:// 音效
			paintOptions(g);
			break;
		case 4:// 关于
			g.setColor(0xFFCC66);
			g.setFont(Fonts.title);
			g.drawString(menuTexts[2], GameConfig.centerX,4, Graphics.TOP|Graphics.HCENTER);
			if (ImageLoader.aboutLines != null) {
				g.setFont(Fonts.body);
				// Lines start at y 40 and are spaced lineHeight plus 4 apart; with a 12-pixel line
				// height they fall at 40, 56, 72 and so on.
				for (byte i = 0; i < ImageLoader.aboutLines.length; i++) {
					g.drawString(
					ImageLoader.aboutLines[i],
					4,
					40 + i * (Fonts.lineHeight + 4), 0);
				}
			}
			// Left-handed mode moves the back label from the bottom right corner to the bottom
			// left.
			if (GameConfig.leftHanded) {
				g.drawString(
				buttonLabels[1],
				4,
				GameConfig.screenHeight - 4,Graphics.BOTTOM|Graphics.LEFT);
			} else {
				g.drawString(
				buttonLabels[1],
				GameConfig.screenWidth - 4,
				GameConfig.screenHeight - 4,
				Graphics.BOTTOM|Graphics.RIGHT);
			}
			break;
		case 8:// 帮助
			g.setColor(0xFFCC66);
			g.setFont(Fonts.title);
			g.drawString(menuTexts[1], GameConfig.centerX,4, Graphics.TOP|Graphics.HCENTER);
			if (ImageLoader.helpLines != null) {
				for (byte i = 0; i < ImageLoader.helpLines.length; i++) {
					
					g.setFont(Fonts.body);
					g.drawString(
					ImageLoader.helpLines[i],
					4,
					40 + i * (Fonts.lineHeight + 4), 0);
					
				}
			}
			if (GameConfig.leftHanded) {
				g.drawString(
				buttonLabels[1],
				4,
				GameConfig.screenHeight - 4,Graphics.BOTTOM|Graphics.LEFT);
			} else {
				g.drawString(
				buttonLabels[1],
				GameConfig.screenWidth - 4,
				GameConfig.screenHeight - 4,Graphics.BOTTOM|Graphics.RIGHT);
			}
			break;
		case 16:// 退出确认
			switch (subIndex) {
			case 0:
				g.setColor(0xFFCC66);
				g.setFont(Fonts.body);
				g.drawString(menuTexts[3], GameConfig.centerX,
						GameConfig.screenHeight / 3, Graphics.TOP|Graphics.HCENTER);
				// The default layout puts exit at the bottom left and back at the bottom right;
				// left-handed mode swaps their positions.
				if (GameConfig.leftHanded) {
					g.drawString(
							buttonLabels[1], 4,
							GameConfig.screenHeight - 4, Graphics.BOTTOM|Graphics.LEFT);
					g.drawString(
							buttonLabels[4],
							GameConfig.screenWidth - 4,
							GameConfig.screenHeight - 4, Graphics.BOTTOM|Graphics.RIGHT);
				} else {
					g.drawString(
							buttonLabels[4], 4,
							GameConfig.screenHeight - 4, Graphics.BOTTOM|Graphics.LEFT);
					g.drawString(
							buttonLabels[1],
							GameConfig.screenWidth - 4,
							GameConfig.screenHeight - 4, Graphics.BOTTOM|Graphics.RIGHT);
				}
				break;
			}
			break;
		}
	}
	
	/** 更新图案 */
	public final void update() {
		// Only state 1 needs per-frame work; the menu arrows animate from Clock.frame inside
		// paint.
		switch (menuState) {
		case 0:
			break;
		case 1:
			activeScene.update();
			break;
		}
	}
	
	/** 开始游戏 */
	private static void startGame() {
		// Loads game images and player state, then switches to screen 2 on the map whose id was
		// parsed into GameConfig.mapId.
		ImageLoader.prepareGame();
		PlayerReader.initGame();
		Clock.getInstance().changeScreen((byte) 2,
				0, GameConfig.mapId);
	}
	
	/** 准备子菜单 */
	public final void prepareSubMenu() {
		subIndex = 0;
		// maxIndex is the last valid index into menuItems, so navigation wraps within the loaded
		// images. Until this runs it stays 0 and left or right keep the selection at 0.
		maxIndex = (byte) (ImageLoader.menuItems.length - 1);
	}
	
	/** 重设菜单 */
	public final void reset() {
		// Menu images are prepared before returning to state 0 so the background and item images
		// exist when paint draws them.
		ImageLoader.prepareMenu();
		menuState = 0;
		selectedIndex = 0;
	}
	
	/** 打开读档界面
	 * 
	 * @param sceneId 场景ID */
	public final void openLoadMenu(int sceneId) {
		// Prepares scene images, sets the save screen to page 0 with touch mode on, and
		// initialises it as the scene that state 1 forwards to.
		ImageLoader.prepareScene();
		activeScene = SaveManager.getInstance();
		SaveManager.setScreen((byte) 0);
		SaveManager.setTouchMode(true);
		activeScene.init();
	}
	
	/** 重设状态 */
	public static void resetState() {
		// Throws NullPointerException if no MenuScreen has been constructed, since instance is set
		// only in the constructor.
		instance.menuState = 0;
	}
	
	/** 重开游戏 */
	public static void restartGame() {
		startGame();
	}
	
	/** 绘制选项 */
	private void paintOptions(Graphics g) {
		// The dialog box spans x 100 to 220 and y 60 to 180, with the question centred in its top
		// 40 pixels.
		Drawing.drawWindow(g, 100, 60, 120, 120);
		Drawing.drawCenteredText(g, menuTexts[0], 0xFF0000, 100, 60, 120, 40);
		
		// The arrows shake every five frames: the offset is 10 while frame % 10 is 5 to 9 and 0
		// otherwise, moving the arrows from x 140 and 180 out to 130 and 190.
		shakeOffset = (byte) (Clock.frame % 10 > 4 ? 10 : 0);
		
		g.drawImage(
		ImageLoader.optionArrow,
		140 - shakeOffset,
		113,
		24);
		
		g.drawRegion(ImageLoader.optionArrow,
		0,
		0,
		ImageLoader.optionArrow.getWidth(),
		ImageLoader.optionArrow.getHeight(),
		2,
		180 + shakeOffset,
		113, 0);
		// Shows the pending choice rather than Settings.soundOn, centred at x 160 between the
		// arrows.
		g.drawString(
		soundEnabled ? menuTexts[4] : menuTexts[5],
		160,
		110,Graphics.TOP|Graphics.HCENTER);
		Drawing.drawOkHint(g, 102, 178, 218, 178);
		Drawing.drawBackHint(g, 102, 178, 218, 178);
	}
}
