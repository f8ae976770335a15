/*
 * An Item for category 5 that reads its use type from its [item] row when it is created. The
 * static getters parse the other columns on each call.
 */
package unnamed;

/**
 * 物品 (种类 5), 数据在 /a/1 的 [item]:
 * 编号=名称,说明,使用类型,升级数,HP,HP百分比,MP,MP百分比.
 * 使用类型 0-特殊物品不能使用 1,5-单体 2,6-全队.
 */
public final class ItemInfo extends Item {
	
	/** 使用类型 */
	public byte type;
	
	public ItemInfo(byte id, int count) {
		super(id, count);
		// The type is cached from column 2 as a byte, so later reads skip the lookup.
		type = getType(id);
	}
	
	private static String[] data(int id) {
		return ResourceUtil.getData("item", id);
	}
	
	private static int value(int id, int index) {
		return Integer.parseInt(data(id)[index]);
	}
	
	public static String getName(int id) {
		return data(id)[0];
	}
	
	public static String getDescription(int id) {
		return data(id)[1];
	}
	
	public static byte getType(int id) {
		return (byte) value(id, 2);
	}
	
	public static int getLevelGain(int id) {
		return value(id, 3);
	}
	
	public static int getHpGain(int id) {
		return value(id, 4);
	}
	
	public static int getHpPercent(int id) {
		return value(id, 5);
	}
	
	public static int getMpGain(int id) {
		return value(id, 6);
	}
	
	public static int getMpPercent(int id) {
		return value(id, 7);
	}
}
