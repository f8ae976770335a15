/*
 * Loads named images from the single pack /c/3 and keeps them in static fields that drawing code
 * reads directly. load hashes each name and gets a slot for each hash from
 * ResourceUtil.findIndices. loadImages then streams the whole pack, decoding each entry whose hash
 * was requested into its slot, and load puts the results back in name order. The prepare methods
 * and loadMenu fill groups of fields, unloadMenu drops the game-menu group, and prepareScene reads
 * the help and about text sections.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 图片与文字资源.
 * 图片包 /c/3: 图片数 (int), 然后每张: 名字的散列 (long), 长度 (int), PNG 数据.
 */
public final class ImageLoader {
	
	/** 单例 */
	private static ImageLoader instance;
	
	/** 主菜单 */
	public static Image menuBackground;
	public static Image[] menuItems;
	public static Image menuArrow;
	public static Image optionArrow;
	
	/** 帮助与关于的文字行 */
	public static String[] helpLines;
	public static String[] aboutLines;
	
	/** 游戏菜单 */
	public static Image arrow;
	public static Image tabBar;
	public static Image tabHighlight;
	public static Image[] portraits;
	public static Image[] statIcons;
	public static Image digits;
	public static Image[] slotIcons;
	public static Image[][] skillIcons;
	
	/** 物品列表角标 */
	public static Image cornerIcon;
	
	private ImageLoader() {
	}
	
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}
	
	/** 主菜单图片 */
	public static void prepareMenu() {
		Image[] images = load(new String[] { "menubg", "menuarrow", "optionarrow" });
		menuBackground = images[0];
		menuArrow = images[1];
		optionArrow = images[2];
		// These are menu_0 .. menu_6, in that order.
		menuItems = load(names("menu_", 7));
	}
	
	/** 主菜单子画面 (帮助, 关于) 的文字 */
	public static void prepareScene() {
		try {
			String text = ResourceUtil.getInstance().readText("/a/1");
			// Each section is trimmed before splitting, so outer blank lines don't become empty
			// entries.
			helpLines = ResourceUtil.split(ResourceUtil.getSection(text, "help").trim(), '\n');
			aboutLines = ResourceUtil.split(ResourceUtil.getSection(text, "about").trim(), '\n');
		} catch (IOException e) {
			// Read errors are only logged, and the line arrays keep whatever they held before.
			Log.print(e);
		}
	}
	
	/** 游戏中的图片 */
	public static void prepareGame() {
		cornerIcon = load(new String[] { "corner" })[0];
	}
	
	/** 游戏菜单图片; 头像与技能图标按队员的角色 */
	public static void loadMenu() {
		Image[] images = load(new String[] { "arrow", "tabbar", "tabhl", "digits" });
		arrow = images[0];
		tabBar = images[1];
		tabHighlight = images[2];
		digits = images[3];
		statIcons = load(names("stat_", 9));
		slotIcons = load(names("slot_", 6));
		// Portraits and skill icons are sized and chosen by the current party, so this must run
		// after the party is set. Image names use the role id: role 2 loads face2 and
		// skill2_0..skill2_3.
		portraits = new Image[PlayerReader.partyCount];
		skillIcons = new Image[PlayerReader.partyCount][];
		for (int i = 0; i < PlayerReader.partyCount; i++) {
			byte role = PlayerReader.members[i].roleId;
			portraits[i] = load(new String[] { "face" + role })[0];
			skillIcons[i] = load(names("skill" + role + "_", 4));
		}
	}
	
	/** 释放游戏菜单图片 */
	public static void unloadMenu() {
		// Drawing code that reads these fields must not run again until loadMenu has refilled
		// them.
		arrow = null;
		tabBar = null;
		tabHighlight = null;
		digits = null;
		statIcons = null;
		slotIcons = null;
		portraits = null;
		skillIcons = null;
	}
	
	/** prefix0 .. prefix(count-1) */
	private static String[] names(String prefix, int count) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = prefix + i;
		}
		return names;
	}
	
	/** 按名字顺序取出图片 */
	private static Image[] load(String[] names) {
		long[] hashes = new long[names.length];
		for (int i = 0; i < names.length; i++) {
			hashes[i] = Hash.hash(names[i]);
		}
		int[] indices = ResourceUtil.findIndices(hashes, true, true);
		Image[] images;
		try {
			images = getInstance().loadImages("/c/3", hashes);
		} catch (IOException e) {
			// The IOException becomes an unchecked RuntimeException carrying only its message, so
			// callers need no throws clause.
			throw new RuntimeException(e.toString());
		}
		Image[] result = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = images[indices[i]];
		}
		return result;
	}
	
	/**
	 * 从图片包读出所要的图片, 按散列从小到大排列, 相同散列只一张;
	 * 每张的下标由 ResourceUtil.findIndices(hashes, true, true) 给出. */
	public final Image[] loadImages(String pack, long[] hashes) throws IOException {
		int[] indices = ResourceUtil.findIndices(hashes, true, true);
		int count = 0;
		for (int i = 0; i < indices.length; i++) {
			// The array size is the largest slot plus one: slots {2, 0, 1} give 3 images.
			count = indices[i] >= count ? indices[i] + 1 : count;
		}
		Image[] images = new Image[count];
		InputStream in = getClass().getResourceAsStream(pack);
		if (in == null) {
			throw new IOException("no resource " + pack);
		}
		DataInputStream data = new DataInputStream(in);
		try {
			// The stream is read in order, so every entry's bytes are read even when its hash is
			// not wanted. A requested name that is not in the pack leaves its slot null.
			for (int n = data.readInt(); n > 0; n--) {
				long hash = data.readLong();
				byte[] png = new byte[data.readInt()];
				data.readFully(png);
				// Every requested hash that matches is filled, so duplicate names land in the same
				// slot.
				for (int i = 0; i < hashes.length; i++) {
					if (hashes[i] == hash) {
						images[indices[i]] = Image.createImage(png, 0, png.length);
					}
				}
			}
		} finally {
			// The stream is closed in finally, even when a read fails partway.
			data.close();
		}
		return images;
	}
	
	/**
	 * 把一张横竖排列的帧图切开
	 * 
	 * @param rows 行数
	 * @param columns 列数
	 * @param transform 每帧的变换 */
	public final Image[] splitFrames(Image image, int rows, int columns, int transform) {
		int w = image.getWidth() / columns;
		int h = image.getHeight() / rows;
		Image[] frames = new Image[rows * columns];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// Frames are stored row by row. A 96x64 image with 2 rows and 3 columns gives
				// 32x32 frames, and frame 4 is cut from (32, 32).
				frames[r * columns + c] = Image.createImage(image, c * w, r * h, w, h, transform);
			}
		}
		return frames;
	}
}
