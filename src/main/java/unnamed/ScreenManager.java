/*
 * Records which event screen is open and its argument in static fields: open sets both, isActive
 * compares the screen number, and -1 means no screen is open. The singleton instance holds no
 * state of its own.
 */
package unnamed;

/**
 * 剧情事件画面的替身: 缺失的剧情引擎在这里打开事件画面.
 * 这里只记下打开了哪个画面 (画面号与参数), 由野外画面 (GameState) 显示出来.
 */
public final class ScreenManager {
	
	/** 单例 */
	private static ScreenManager instance;
	
	/** 打开的画面, -1 为无 */
	static int screen = -1;
	
	/** 画面参数 */
	static int argument;
	
	private ScreenManager() {
	}
	
	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}
	
	public static boolean isActive(int target) {
		return screen == target;
	}
	
	public final void open(int target, int arg) {
		screen = target;
		argument = arg;
	}
}
