package unnamed;

/**
 * 矩形碰撞.
 */
public final class Collision {
	
	private Collision() {
	}
	
	/** 两个矩形 (x, y, 宽, 高) 是否相交; 只接触边缘不算 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Touching edges do not count: (0,0,10,10) and (10,0,5,5) give false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
