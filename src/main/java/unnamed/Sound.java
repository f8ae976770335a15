package unnamed;

/**
 * 小游戏对背景音乐 (Settings 播放的那一首) 的控制.
 */
public final class Sound {
	
	private Sound() {
	}
	
	/**
	 * 停止并释放背景音乐, 下次从头播放
	 * 
	 * @param needStop 为假时音乐照常播放 */
	public static void stopBgm(boolean needStop) {
		if (needStop && Settings.music != null) {
			stop();
			Settings.music.close();
			// Cleared so the next startSound creates a new player that plays from the start.
			Settings.music = null;
		}
	}
	
	public static void stop() {
		Settings.stopSound();
	}
	
	/** 音效打开时继续播放 */
	public static void resume() {
		if (Settings.soundOn) {
			Settings.startSound();
		}
	}
}
