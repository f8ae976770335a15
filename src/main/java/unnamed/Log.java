/*
 * Debug output that prints only when GameConfig.consoleMode is set. println and the value helpers
 * all go through print, so the check happens once per call.
 */
package unnamed;

/**
 * 调试输出: 只在 [system] CONSOLE=1 时打印到控制台.
 */
public final class Log {
	
	private Log() {
	}
	
	public static void print(Object message) {
		if (GameConfig.consoleMode) {
			System.out.print(message);
		}
	}
	
	public static void println(Object message) {
		print(message + "\n");
	}
	
	public static void printInt(int value) {
		println("int: " + value);
	}
	
	public static void printValue(int value) {
		println("value: " + value);
	}
	
	/** 标记出错位置 */
	public static void mark() {
		// The timestamp tells repeated marks apart.
		println("---- mark " + System.currentTimeMillis());
	}
	
	public static void flush() {
		if (GameConfig.consoleMode) {
			System.out.flush();
		}
	}
}
