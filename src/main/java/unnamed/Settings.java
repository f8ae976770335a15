package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 音效设置与背景音乐 /m/1 (wav, 循环播放).
 */
public final class Settings {
	
	/** 音效开关 */
	public static boolean soundOn = true;
	
	/** 背景音乐 */
	static Player music;
	
	private Settings() {
	}
	
	/** 开始或继续播放背景音乐 */
	public static void startSound() {
		try {
			if (music == null) {
				InputStream in = Settings.class.getResourceAsStream("/m/1");
				// The player is created once and reused; after stopBgm closes it, the next call
				// creates it again.
				music = Manager.createPlayer(in, "audio/x-wav");
				// -1 loops without end.
				music.setLoopCount(-1);
			}
			music.start();
		} catch (Exception e) {
			// A host without audio output keeps the game running silently.
			Log.print(e);
			// Clearing it lets the next call try to create the player again.
			music = null;
		}
	}
	
	/** 停止背景音乐 */
	public static void stopSound() {
		try {
			if (music != null) {
				music.stop();
			}
		} catch (Exception e) {
			Log.print(e);
		}
	}
}
