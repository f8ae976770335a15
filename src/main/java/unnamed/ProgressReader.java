/*
 * Keeps story progress as one int of bit flags: reset clears it, and save and load move it as a
 * single int.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 剧情进度标志, 由 GameState.setFlag 置位.
 */
public final class ProgressReader {
	
	/** 进度标志位 */
	static int flags = 0;
	
	private ProgressReader() {
	}
	
	public static void reset() {
		flags = 0;
	}
	
	public static void save(DataOutputStream out) throws IOException {
		out.writeInt(flags);
	}
	
	public static void load(DataInputStream in) throws IOException {
		flags = in.readInt();
	}
}
