package unnamed;

/**
 * 资源名的散列: 图片包以它为键.
 */
public final class Hash {
	
	private Hash() {
	}
	
	/** 64 位多项式散列, 每字符 h = h * 31 + c */
	public static long hash(String name) {
		long h = 0;
		for (int i = 0; i < name.length(); i++) {
			// This wraps silently on overflow; for example, "ab" gives 97*31 + 98 = 3105.
			h = h * 31 + name.charAt(i);
		}
		return h;
	}
}
