/*
 * Holds the game's global settings as static fields and fills them from the text resource "/a/1",
 * which has "keys", "system" and "game" sections. loadKeysAndSystem parses all three sections
 * once. It keeps the raw game section in gameConfig so reloadGameConfig can parse team, equipment,
 * package and money values again without reading the resource. Both methods pass team data to
 * PlayerReader and the package list to ItemReader. The reload also resets PlayerReader after
 * equipment is set and before the package is loaded.
 */
package unnamed;

import java.io.IOException;

public final class GameConfig {
	
	/** 启用标志 */
	public static boolean enabledFlag = true;
	
	/** 左手模式 为真时交换软键标签位置 */
	public static boolean leftHanded = false;
	
	/** 控制台 */
	public static boolean consoleMode = false;
	
	/** 全屏标志 */
	public static boolean fullScreen = false;
	
	/** 标志 */
	public static boolean flagL = false;
	
	/** 游戏画面屏幕宽度 */
	public static short screenWidth = 176;
	
	/** 游戏画面屏幕高度 */
	public static short screenHeight = 208;
	
	/** 屏幕中心坐标 横 */
	public static short centerX = 88;
	
	/** 屏幕中心坐标 纵 */
	public static short centerY = 104;
	
	/** teamblock 配置值 */
	public static byte teamBlock = 0;
	
	/** 游戏视距 */
	public static short viewWidth = 176;
	
	/** 画面FPS */
	public static short frameRate = 60;
	
	/** 自动对话 */
	public static byte autoTalk = 1;
	
	/** 进入游戏地图ID */
	public static byte mapId = 0;
	
	/** 进入游戏玩家移动地图坐标ID */
	public static byte posId = 0;
	
	/** 标志 */
	public static boolean flagW = false;
	
	/** 标志 */
	public static byte flagX = 0;
	
	/** 计数器 */
	public static int counter = 0;
	
	/** 计数单位 */
	public static int scale = 1;
	
	/** 游戏内部配置 */
	public static String gameConfig;
	
	/** 向下按键 */
	public static int keyDown;
	
	/** 软键左 */
	public static int keySoftLeft;
	
	/** 软键右 */
	public static int keySoftRight;
	
	/** 开火键 */
	public static int keyFire;
	
	/** 向上按键 */
	public static int keyUp;
	
	/** 向左按键 */
	public static int keyLeft;
	
	/** 向右按键 */
	public static int keyRight;
	
	/** 确认键 */
	public static int confirmKey;
	
	/** 无伤模式 小游戏中被击中不减生命 */
	public static boolean noDamage = false;
	
	/** 不可实例化 */
	private GameConfig() {}
	
	/** 读取按键、系统与游戏配置 */
	public static void loadKeysAndSystem() {
		String str = null;
		try {
			// The whole resource is read into one string, and each later getSection call takes a
			// named section out of that same string.
			str = ResourceUtil.getInstance().readText("/a/1");
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.print(e1);
		}
		// Key codes go through Integer.parseInt, so a non-numeric entry throws
		// NumberFormatException and the remaining sections are never loaded.
		String key = ResourceUtil.getSection(str, "keys");
		keySoftLeft = Integer.parseInt(ResourceUtil.getValue(key, "SOFT_L"));
		keySoftRight = Integer.parseInt(ResourceUtil.getValue(key, "SOFT_R"));
		keyFire = Integer.parseInt(ResourceUtil.getValue(key, "FIRE"));
		keyUp = Integer.parseInt(ResourceUtil.getValue(key, "UP"));
		keyDown = Integer.parseInt(ResourceUtil.getValue(key, "DOWN"));
		keyLeft = Integer.parseInt(ResourceUtil.getValue(key, "LEFT"));
		keyRight = Integer.parseInt(ResourceUtil.getValue(key, "RIGHT"));
		confirmKey = Integer.parseInt(ResourceUtil.getValue(key, "CONFIRM"));
		Log.print("按键值初始完毕");
		
		// Requests a garbage collection between sections so temporaries from parsing can be freed;
		// no field depends on it.
		System.gc();
		
		String system = ResourceUtil.getSection(str, "system");
		// The screen size is fixed at 320x240 rather than read from the system section. The centre
		// is each side shifted right by one, giving 160 and 120, and the view width follows the
		// screen width.
		screenWidth = 320;
		screenHeight = 240;
		centerY = (short) (screenHeight >> 1);
		centerX = (short) (screenWidth >> 1);
		viewWidth = screenWidth;
		frameRate = 60;
		// Each flag is true only when its value equals exactly "1"; any other text, such as "0" or
		// "true", leaves it false.
		consoleMode = ResourceUtil.getValue(system, "CONSOLE").equals("1");
		fullScreen = ResourceUtil.getValue(system, "SCREEN").equals("1");
		leftHanded = ResourceUtil.getValue(system, "LEFTHAND").equals("1");
		noDamage = ResourceUtil.getValue(system, "NODAMAGE").equals("1");
		Log.print("系统配置初始完毕");
		
		System.gc();
		
		// The raw game section is stored in the static field so reloadGameConfig can parse it
		// again later.
		gameConfig = ResourceUtil.getSection(str, "game");
		// Byte.parseByte accepts only -128 to 127, and any value outside that range throws
		// NumberFormatException.
		autoTalk = Byte.parseByte(ResourceUtil.getValue(gameConfig, "autotalk"));
		teamBlock = Byte.parseByte(ResourceUtil.getValue(gameConfig, "teamblock"));
		mapId = Byte.parseByte(ResourceUtil.getValue(gameConfig, "mapid"));
		posId = Byte.parseByte(ResourceUtil.getValue(gameConfig, "posid"));
		
		// Teams and their levels are comma-separated lists passed together. The number of entries
		// in teams sets how many teamEquipmentN keys are read.
		String[] teams = ResourceUtil.split(
				ResourceUtil.getValue(gameConfig, "teams"), ',');
		String[] teamsLevels =
			ResourceUtil.split(ResourceUtil.getValue(gameConfig, "teamlvs"), ',');
		int teamCount = teams.length;
		PlayerReader.setTeams(teams, teamsLevels);
		
		// With three teams the keys read are teamEquipment0, teamEquipment1 and teamEquipment2,
		// each split on commas and stored under its team index.
		for (byte i = 0; i < teamCount; i++) {
			PlayerReader.setEquipment(
					i, ResourceUtil.split(
							ResourceUtil.getValue(
									gameConfig, "teamEquipment" + i), ','));
		}
		ItemReader.loadPackage(ResourceUtil.split(
				ResourceUtil.getValue(gameConfig, "package"), ','));
		PlayerReader.setMoney(ResourceUtil.getValue(gameConfig, "money"));
		Byte.parseByte(ResourceUtil.getValue(gameConfig, "expmultiple"));
		Byte.parseByte(ResourceUtil.getValue(gameConfig, "moneymultiple"));
		Byte.parseByte(ResourceUtil.getValue(gameConfig, "dropmultiple"));
		Byte.parseByte(ResourceUtil.getValue(gameConfig, "levellimited"));
		System.gc();
		Log.print("游戏参数配置完毕");
	}
	
	/** 重载游戏内部配置 */
	public static void reloadGameConfig() {
		// Parses the section string saved by loadKeysAndSystem, so that method must have run
		// before this one.
		String config = gameConfig;
		// The instance-qualified calls resolve to the same static getValue and split used in
		// loadKeysAndSystem.
		ResourceUtil resHelper = ResourceUtil.getInstance();
		autoTalk = Byte.parseByte(resHelper.getValue(config, "autotalk"));
		teamBlock = Byte.parseByte(resHelper.getValue(config, "teamblock"));
		mapId = Byte.parseByte(resHelper.getValue(config, "mapid"));
		posId = Byte.parseByte(resHelper.getValue(config, "posid"));
		
		String[] teams = resHelper.split(
				resHelper.getValue(config, "teams"), ',');
		String[] teamsLevels =
			resHelper.split(resHelper.getValue(config, "teamlvs"), ',');
		int teamCount = teams.length;
		PlayerReader.setTeams(teams, teamsLevels);
		
		for (byte i = 0; i < teamCount; i++) {
			PlayerReader.setEquipment(
					i, resHelper.split(
							resHelper.getValue(config, "teamEquipment" + i), ','));
		}
		// The reset runs after teams and equipment are set and before package and money are
		// loaded; the initial load has no such step.
		PlayerReader.reset();
		ItemReader.loadPackage(resHelper.split(
				resHelper.getValue(config, "package"), ','));
		PlayerReader.setMoney(resHelper.getValue(config, "money"));
	}
}
