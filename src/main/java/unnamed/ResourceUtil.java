/*
 * Reads UTF-8 resources, parses the sectioned "key=value" text, splits comma lists, ranks image
 * hashes and keeps one shared Random. getData reads /a/1 on first use, finds the section and the
 * line keyed by id, splits that line and caches the result under section plus id, so later lookups
 * skip the parsing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * 资源读取与配置文本解析.
 * 配置文本按段落组织: "[段名]" 一行开始一段, 段内每行 "键=值".
 */
public final class ResourceUtil {
	
	/** 单例 */
	private static ResourceUtil instance;
	
	/** 随机数 */
	private static Random random = new Random();
	
	/** /a/1 的文本, 数据表按需读取 */
	private static String dataText;
	
	/** 已拆开的数据行 */
	private static Hashtable rows = new Hashtable();
	
	private ResourceUtil() {
	}
	
	public static ResourceUtil getInstance() {
		if (instance == null) {
			instance = new ResourceUtil();
		}
		return instance;
	}
	
	/** 读取 UTF-8 文本资源 */
	public final String readText(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no resource " + path);
		}
		try {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// read returns -1 at the end of the stream, which ends the loop; every chunk read
			// before that is appended in order.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
	
	/** 取出 "[name]" 一段的内容, 到下一段为止; 没有该段时为 null */
	public static String getSection(String text, String name) {
		int start = text.indexOf("[" + name + "]");
		if (start < 0) {
			return null;
		}
		start = text.indexOf('\n', start) + 1;
		// Searching from start - 1 lets an empty section be found, because the newline that ends
		// the header line is itself the start of "\n[". For "[a]\nk=v\n[b]" start is 4 and end is
		// 7, so the result is "k=v\n"; end + 1 keeps the last newline.
		int end = text.indexOf("\n[", start - 1);
		return text.substring(start, end < 0 ? text.length() : end + 1);
	}
	
	/** 段内 "key=值" 一行的值; 没有该键时为 null */
	public static String getValue(String section, String key) {
		// The prepended newline lets the first line match too; needing both the newline before the
		// key and "=" after it makes keys match only whole names, so "1" does not match "11=" and
		// "team" does not match "teams=".
		String lines = "\n" + section;
		int start = lines.indexOf("\n" + key + "=");
		if (start < 0) {
			return null;
		}
		// Skips the newline, the key and the "="; trim then drops spaces and a trailing carriage
		// return.
		start += key.length() + 2;
		int end = lines.indexOf('\n', start);
		return lines.substring(start, end < 0 ? lines.length() : end).trim();
	}
	
	/** 按分隔符拆分 */
	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		// Every separator closes one part, so n separators give n + 1 trimmed parts, and text
		// without a separator gives a single part.
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
			parts.addElement(text.substring(start, end).trim());
		}
		parts.addElement(text.substring(start).trim());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
	
	/** 重新设定随机数种子 */
	public static void init() {
		random.setSeed(System.currentTimeMillis());
	}
	
	public static Random random() {
		return random;
	}
	
	/**
	 * 每个散列在排好序的散列表中的位置, 即 loadImages 返回数组中该图片的下标.
	 * 
	 * @param ascending 从小到大排序
	 * @param unique 相同的散列只占一个位置 */
	public static int[] findIndices(long[] hashes, boolean ascending, boolean unique) {
		int[] indices = new int[hashes.length];
		for (int i = 0; i < hashes.length; i++) {
			for (int j = 0; j < hashes.length; j++) {
				// With unique, a repeated hash takes no place of its own.
				if (unique && indexOf(hashes, hashes[j]) < j) {
					continue;
				}
				// Equal hashes count only without unique and only when j comes first, so ties are
				// broken by position; otherwise j counts when it sorts before i in the chosen
				// direction. For {9, -4, 7, -4} ascending with unique, the second -4 is skipped,
				// so 9 gets 2, 7 gets 1 and both -4 get 0.
				if (hashes[j] == hashes[i] ? !unique && j < i : ascending == (hashes[j] < hashes[i])) {
					indices[i]++;
				}
			}
		}
		return indices;
	}
	
	private static int indexOf(long[] hashes, long hash) {
		// Called only with a value taken from the array itself, so the loop stops at that value's
		// first position.
		int i = 0;
		while (hashes[i] != hash) {
			i++;
		}
		return i;
	}
	
	/**
	 * /a/1 中数据表 [section] 里编号 id 的一行, 按逗号拆开.
	 * 
	 * @throws NullPointerException 该编号不存在时 */
	public static String[] getData(String section, int id) {
		// The cache key joins the section name and the id, so "skill" with id 3 becomes "skill3".
		String key = section + id;
		String[] row = (String[]) rows.get(key);
		if (row == null) {
			if (dataText == null) {
				try {
					dataText = getInstance().readText("/a/1");
				} catch (IOException e) {
					// When reading fails, dataText stays null, the lookup below throws, and the
					// next call tries the read again.
					Log.print(e);
				}
			}
			// An unknown id throws here, before put, so nothing is cached for it.
			row = split(getValue(getSection(dataText, section), String.valueOf(id)), ',');
			rows.put(key, row);
		}
		return row;
	}
}
