/*
 * Draws and scrolls a side-scrolling backdrop across a 1920-pixel-wide strip: a tiled ground,
 * trees and objects placed in world coordinates, and drifting clouds. In state 1 a sign is drawn
 * instead of the objects. The static state and scrollOffset are shared by all instances and
 * cleared by reset, while cloud positions belong to each instance and are moved in place.
 * loadImages must run before any paint or update, since every draw reads the images it fills.
 * update advances the scroll and the clouds, paint draws the layer chosen by state, and
 * paintClouds is a separate public pass that paint never calls.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBackground {
	
	/** 当前背景状态 0-地面 1-地面和路牌 */
	public static int state = 0;
	
	/** 滚动偏移 */
	public static int scrollOffset = 0;
	
	/** 背景图片 */
	private Image groundTile;
	
	/** 云朵图片 */
	private Image cloudImage;
	
	/** 树木图片 */
	private Image[] treeImages;
	
	/** 路牌图片 */
	private Image signImage;
	
	/** 云朵位置数组 {x, y, 移动速度} */
	private int[][] cloudPositions = {
		{ 1033, 171, 1 }, { 1123, 155, 2 }, { 844, 137, 2 }, { 1226, 109, 2 },
		{ 1008, 51, 2 }, { 1377, 132, 2 }, { 1471, 74, 2 }, { 1573, 125, 2 },
		{ 587, 121, 2 }, { 442, 74, 2 }, { 28, 88, 2 }, { 155, 51, 2 },
		{ 271, 108, 2 }, { 665, 32, 2 }, { 1273, 25, 2 }, { 1706, 34, 2 },
		{ 1731, 138, 2 } };
	
	/** 树木位置数组 {图片索引, x, y} */
	private int[][] objectPositions = {
		{ 0, 6, 185 }, { 0, 124, 185 }, { 0, 254, 185 }, { 1, 392, 142 },
		{ 1, 505, 143 }, { 0, 609, 185 }, { 1, 742, 151 }, { 1, 893, 151 },
		{ 2, 1056, 180 }, { 2, 1277, 180 }, { 2, 1334, 182 }, { 1, 1461, 148 },
		{ 3, 1567, 171 }, { 3, 1756, 159 }, { 3, 1844, 148 }, { 3, 1696, 172 },
		{ 3, 1780, 168 }, { 3, 1859, 166 } };
	
	/** 重置背景静态资源 */
	public static void reset() {
		scrollOffset = 0;
		state = 0;
	}
	
	public final void loadImages() {
		// The ground tile doubles as a loaded marker, so the image pack is read at most once per
		// instance.
		if (groundTile != null) {
			return;
		}
		// Seven names are hashed in a fixed order: background, cloud, j_0 to j_3, then jz_0. The
		// indices from findIndices are then used, in that order, as positions in the array
		// returned by loadImages.
		long[] imageHashes = new long[7];
		
		imageHashes[0] = Hash.hash("background");
		imageHashes[1] = Hash.hash("cloud");
		for (byte i = 0; i < 4; i++) {
			imageHashes[i + 2] = Hash.hash("j_" + i);
		}
		imageHashes[6] = Hash.hash("jz_0");
		
		int[] mapIds = ResourceUtil.findIndices(imageHashes, true, true);
		Image[] tempImages = null;
		try {
			tempImages = ImageLoader.getInstance().loadImages("/c/3", imageHashes);
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			e.printStackTrace();
			Log.flush();
		}
		
		// 地图背景图片
		if (groundTile == null) {
			groundTile = tempImages[mapIds[0]];
		}
		
		// 云朵图片索引
		if (cloudImage == null) {
			cloudImage = tempImages[mapIds[1]];
		}
		
		// 树木图片索引
		if (treeImages == null) {
			treeImages = new Image[4];
			for (byte i = 0; i < 4; i++) {
				treeImages[i] = tempImages[mapIds[i + 2]];
			}
		}
		
		//路牌图片索引
		if (signImage == null) {
			signImage = tempImages[mapIds[6]];
		}
	}
	
	public final void paint(Graphics graphics) {
		switch (state) {
		case 0:
			paintBackground(graphics);
			break;
		case 1:
			paintSignLayer(graphics);
			break;
		}
	}
	
	/** 绘制背景图案 */
	private void paintBackground(Graphics graphics) {
		paintGround(graphics);
		paintObjects(graphics);
	}
	
	/** 绘制路牌 */
	private void paintSignLayer(Graphics graphics) {
		paintGround(graphics);
		// Anchor 40 is BOTTOM|RIGHT in MIDP Graphics, so the sign's bottom right corner sits at the
		// screen's right edge, at y 220.
		graphics.drawImage(signImage, GameScene.screenWidth, 220, 40);
	}
	
	/** 绘制地面 */
	private void paintGround(Graphics graphics) {
		// Tiles are counted by integer division. A 64-pixel tile on a 320-pixel screen gives five
		// tiles, drawn from x 0 to 256, all at y 20.
		int groundTileWidth = groundTile.getWidth();
		int groundTileCount = GameConfig.screenWidth / groundTileWidth;
		for (int i = 0; i < groundTileCount; i++) {
			graphics.drawImage(groundTile, groundTileWidth * i, 20, 0);
		}
	}
	
	/** 绘制云朵 */
	public final void paintClouds(Graphics graphics) {
		for (int i = 0; i < cloudPositions.length; i++) {
			// Culling tests the cloud in screen space, world x minus scrollOffset, against a
			// 200-high band from y 0. Visible clouds are then drawn 20 pixels lower, matching the
			// ground's y offset.
			if (Collision.intersects(0,
							0,
							GameScene.screenWidth,
							200,
							cloudPositions[i][0] - scrollOffset,
							cloudPositions[i][1],
							cloudImage.getWidth(),
							cloudImage.getHeight())) {
				graphics.drawImage(
				cloudImage,
				cloudPositions[i][0] - scrollOffset,
				cloudPositions[i][1] + 20,
				0);
			}
		}
	}
	
	/** 绘制树木 */
	private void paintObjects(Graphics graphics) {
		// The first value in each entry picks one of the four object images. For example, {2,
		// 1056, 180} with scrollOffset 1000 is drawn at x 56, y 200.
		for (int i = 0; i < objectPositions.length; i++) {
			if (Collision.intersects(0,
							0,
							GameScene.screenWidth,
							200,
							objectPositions[i][1] - scrollOffset,
							objectPositions[i][2],
							treeImages[objectPositions[i][0]].getWidth(),
							treeImages[objectPositions[i][0]].getHeight())) {
				graphics.drawImage(
				treeImages[objectPositions[i][0]],
				objectPositions[i][1] - scrollOffset,
				objectPositions[i][2] + 20,
				0);
			}
		}
	}
	
	public final void update() {
		switch (state) {
		case 0:
			// Scrolling stops once the view's right edge reaches world x 1920. On a 320-wide
			// screen the offset grows by scrollSpeed until it is at least 1600, and it can pass
			// that by less than one step.
			if (scrollOffset < 1920
								- GameScene.screenWidth) {
				scrollOffset += GameScene.scrollSpeed;
			}
			// Each cloud moves left by its own speed every frame. Once its right edge is left of
			// world x 0 it jumps back to 1920.
			for (int i = 0; i < cloudPositions.length; i++) {
				cloudPositions[i][0] = cloudPositions[i][0]
										- cloudPositions[i][2];
				if (cloudPositions[i][0] + cloudImage.getWidth() < 0) {
					cloudPositions[i][0] = 1920;
				}
			}
			break;
		case 1:
			// In state 1 the ground stops scrolling, but the clouds keep drifting and wrap by the
			// same rule.
			for (int i = 0; i < cloudPositions.length; i++) {
				cloudPositions[i][0] = cloudPositions[i][0]
										- cloudPositions[i][2];
				if (cloudPositions[i][0] + cloudImage.getWidth() < 0) {
					cloudPositions[i][0] = 1920;
				}
			}
			break;
		}
	}
}
