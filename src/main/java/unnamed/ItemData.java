/*
 * Static lookups over [equip] rows: each getter fetches the row through ResourceUtil.getData and
 * parses one column on every call. Columns 5..10 hold stats and 11..16 hold set bonuses, in the
 * same order as Character's stat indices. Character.calc therefore reads them through value with
 * STATS or BONUS plus its offset.
 */
package unnamed;

/**
 * 装备 (种类 0..4), 数据在 /a/1 的 [equip]:
 * 编号=名称,说明,专用队员(-1 为任何人),需要等级,套装(-1 为无),
 * 攻击,命中,HP,防御,MP,闪避, 再是套装齐时的同样六项加成.
 */
public final class ItemData {
	
	/** 属性在数据行中的起始位置 */
	static final int STATS = 5;
	/**
	 * getDefenseBonus, for example, reads column 11 + 3 = 14.
	 */
	static final int BONUS = 11;
	
	private ItemData() {
	}
	
	/** 数据行中第 index 项的数值 */
	static int value(int id, int index) {
		// A non-numeric cell throws NumberFormatException.
		return Integer.parseInt(ResourceUtil.getData("equip", id)[index]);
	}
	
	public static String getName(int id) {
		return ResourceUtil.getData("equip", id)[0];
	}
	
	public static String getDescription(int id) {
		return ResourceUtil.getData("equip", id)[1];
	}
	
	public static int getOwner(int id) {
		return value(id, 2);
	}
	
	/** 专用队员的名字 */
	public static String getOwnerName(int owner) {
		return ResourceUtil.getData("role", owner)[0];
	}
	
	public static int getRequiredLevel(int id) {
		return value(id, 3);
	}
	
	public static int getSet(int id) {
		return value(id, 4);
	}
	
	public static int getAttack(int id) {
		return value(id, STATS);
	}
	
	public static int getHit(int id) {
		return value(id, STATS + 1);
	}
	
	public static int getHp(int id) {
		return value(id, STATS + 2);
	}
	
	public static int getDefense(int id) {
		return value(id, STATS + 3);
	}
	
	public static int getMp(int id) {
		return value(id, STATS + 4);
	}
	
	public static int getEvade(int id) {
		return value(id, STATS + 5);
	}
	
	public static int getAttackBonus(int id) {
		return value(id, BONUS);
	}
	
	public static int getHitBonus(int id) {
		return value(id, BONUS + 1);
	}
	
	public static int getHpBonus(int id) {
		return value(id, BONUS + 2);
	}
	
	public static int getDefenseBonus(int id) {
		return value(id, BONUS + 3);
	}
	
	public static int getMpBonus(int id) {
		return value(id, BONUS + 4);
	}
	
	public static int getEvadeBonus(int id) {
		return value(id, BONUS + 5);
	}
}
