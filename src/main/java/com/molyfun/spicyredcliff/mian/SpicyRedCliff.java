package com.molyfun.spicyredcliff.mian;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Clock;
import unnamed.GameConfig;

/**
 * 游戏入口 MIDlet: 读取配置, 创建并启动游戏循环.
 */
public final class SpicyRedCliff extends MIDlet {
	
	/** 单例 */
	private static SpicyRedCliff instance;
	
	/** 显示 */
	public Display display;
	
	public SpicyRedCliff() {
		// The static instance is set here so quitApp can reach the MIDlet; quitApp throws if
		// called before this constructor has run.
		instance = this;
	}
	
	public static SpicyRedCliff getInstance() {
		return instance;
	}
	
	protected void startApp() {
		// startApp runs again after a pause; the loop is created only once.
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		// This must run before Clock.getInstance, because the Clock constructor sizes its back
		// buffer from the loaded screen width and height.
		GameConfig.loadKeysAndSystem();
		Clock clock = Clock.getInstance();
		display.setCurrent(clock);
		clock.start();
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
		Clock.getInstance().stop();
	}
	
	/** 退出游戏 */
	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
