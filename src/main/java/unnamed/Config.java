/*
 * Holds no state; getInstance creates the one shared instance on its first call.
 */
package unnamed;

/**
 * 界面配置: 各界面共用的一个实例.
 */
public final class Config {
	
	/** 单例 */
	private static Config instance;
	
	private Config() {
	}
	
	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}
}
