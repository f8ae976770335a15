/*
 * Runs the in-game screen as a small state machine that Clock drives through keyPressed,
 * keyReleased, update and paint. In the field state a key either dismisses the message box or
 * event display, or opens the game menu, save screen, mini-game or item list. Each of those states
 * then receives the keys itself. Control returns to the field through changeState, when the item
 * list hides, or when the mini-game reaches its black state. paint always draws the field text
 * first, then layers the active sub-screen and the shared messageBox on top.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏中画面 (Clock 的画面 2): 缺失的地图/战斗/剧情引擎的替身.
 * 只是一个平面的野外画面, 显示地图, 队伍, 进度与事件记录, 并把按键交给:
 * 左软键 游戏菜单 (GameMenu), 1 存档 (SaveManager), 3 小游戏 (GameScene), 7 物品列表 (ItemMenu).
 * 物品列表选定物品后, 像战斗那样关闭列表并显示选中的物品.
 */
public final class GameState {
	
	/** 提示框 */
	public static MessageBox messageBox = new MessageBox();
	
	/** 单例 */
	private static GameState instance;
	
	/** 状态 0-野外 1-游戏菜单 2-存档 3-小游戏 4-物品列表 */
	private byte state = 0;
	
	/** 小游戏 */
	private GameScene scene;
	
	/** 物品列表 */
	private ItemMenu itemMenu = new ItemMenu();
	
	private GameState() {
	}
	
	public static GameState getInstance() {
		if (instance == null) {
			instance = new GameState();
		}
		return instance;
	}
	
	/** 置进度标志 */
	public final void setFlag(int flag) {
		// Flags are OR-ed in and never cleared here: flags 0x1 followed by setFlag(0x4) gives 0x5.
		ProgressReader.flags |= flag;
	}
	
	/** 切换状态; 离开游戏菜单时让菜单释放资源 */
	public final void changeState(int newState) {
		// Leaving state 1 through this method always runs onHide and then onDestroy on the game
		// menu.
		if (state == 1) {
			GameMenu.getInstance().onHide();
			GameMenu.getInstance().onDestroy();
		}
		state = (byte) newState;
	}
	
	/** 关闭存档菜单 */
	public static void closeSaveMenu() {
		getInstance().changeState(0);
	}
	
	/** 写入地图与位置, 返回存档说明 */
	public static String save(DataOutputStream out) throws IOException {
		// load reads the same two bytes in the same order. The returned label names the map, so
		// map 3 gives "地图3 ".
		out.writeByte(GameConfig.mapId);
		out.writeByte(GameConfig.posId);
		return "地图" + GameConfig.mapId + " ";
	}
	
	public static void load(DataInputStream in) throws IOException {
		GameConfig.mapId = in.readByte();
		GameConfig.posId = in.readByte();
	}
	
	public final void keyPressed(int keyCode) {
		switch (state) {
		case 0:
			// The next key only closes a message or the recorded event screen.
			if (messageBox.visible || ScreenManager.screen > -1) {
				messageBox.setVisible(false);
				ScreenManager.screen = -1;
			} else if (keyCode == GameConfig.keySoftLeft) {
				GameMenu menu = GameMenu.getInstance();
				// The menu gets its back-reference before onShow runs.
				menu.gameState = this;
				menu.onShow();
				state = 1;
			} else if (keyCode == '1') {
				SaveManager.setScreen((byte) 2);
				SaveManager.setTouchMode(false);
				SaveManager.getInstance().init();
				state = 2;
			} else if (keyCode == '3') {
				// Each play gets a fresh scene; update drops it once it goes black.
				scene = new GameScene();
				scene.start();
				state = 3;
			} else if (keyCode == '7') {
				itemMenu.open();
				state = 4;
			}
			break;
		case 1:
			GameMenu.getInstance().onKeyPress(keyCode);
			break;
		case 2:
			SaveManager.getInstance().onKey(keyCode);
			break;
		case 3:
			scene.keyPressed(keyCode);
			break;
		case 4:
			itemMenu.keyPressed(keyCode);
			// A non-negative selectedIndex after the key means an item was chosen. Its name is
			// read from the category-5 row with that index.
			if (itemMenu.selectedIndex >= 0) {
				itemMenu.visible = false;
				messageBox.setText("选用 " + ItemInfo.getName(ItemReader.getItem(5, itemMenu.selectedIndex).id)
						+ " 类型" + itemMenu.selectedType);
				messageBox.setVisible(true);
			}
			// If the list was hidden, either by a choice above or by the list itself, the field
			// state returns on this same key.
			if (!itemMenu.visible) {
				state = 0;
			}
			break;
		}
	}
	
	public final void keyReleased(int keyCode) {
		switch (state) {
		case 1:
			GameMenu.getInstance().onKeyRelease(keyCode);
			break;
		case 3:
			scene.keyReleased(keyCode);
			break;
		}
	}
	
	public final void update() {
		// Only the save screen and the mini-game need per-frame updates.
		switch (state) {
		case 2:
			SaveManager.getInstance().update();
			break;
		case 3:
			scene.update();
			// The scene stays black once its update has run its exit.
			if (GameScene.sceneState == GameScene.STATE_BLACK) {
				scene.release();
				scene = null;
				state = 0;
			}
			break;
		}
	}
	
	public final void paint(Graphics g) {
		g.setColor(0x203818);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setFont(Fonts.font);
		g.setColor(0xFFFFFF);
		int y = 4;
		g.drawString("野外  地图" + GameConfig.mapId + "  位置" + GameConfig.posId, 4, y, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < PlayerReader.partyCount; i++) {
			Character member = PlayerReader.members[i];
			y += Fonts.lineHeight + 2;
			g.drawString(ResourceUtil.getData("role", member.roleId)[0] + " Lv" + member.level
					+ " HP" + member.hp + "/" + member.maxHp + " MP" + member.mp + "/" + member.maxMp,
					4, y, Graphics.TOP | Graphics.LEFT);
		}
		y += Fonts.lineHeight + 2;
		// Progress flags are shown in hex, so flags 5 shows as 0x5.
		g.drawString("金钱" + PlayerReader.money + "  进度 0x" + Integer.toHexString(ProgressReader.flags),
				4, y, Graphics.TOP | Graphics.LEFT);
		if (ScreenManager.screen > -1) {
			g.setColor(0xFFCC66);
			g.drawString("事件画面 " + ScreenManager.screen + "," + ScreenManager.argument,
					GameConfig.centerX, GameConfig.centerY, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xA0A0A0);
		g.drawString("左软键 菜单  1 存档  3 小游戏  7 物品", 4, GameConfig.screenHeight - 4,
				Graphics.BOTTOM | Graphics.LEFT);
		switch (state) {
		case 1:
			GameMenu.getInstance().paint(g);
			// The game menu returns early, so messageBox is never drawn over it.
			return;
		case 2:
			SaveManager.getInstance().paint(g);
			break;
		case 3:
			scene.paint(g);
			break;
		case 4:
			itemMenu.paint(g);
			break;
		}
		messageBox.paint(g);
	}
}
