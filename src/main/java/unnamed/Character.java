/*
 * Builds a party member's combat stats from its [role] row and the equipment it wears. The
 * constructor reads the six skill ids and levels, then setLevel recomputes every stat through
 * calc. calc sums the level-one base, the per-level growth, and each worn item's stats, adding the
 * set bonuses when checkSetBonus holds. HP and MP are clamped to the new maxima after each
 * recompute.
 */
package unnamed;

/**
 * 队员. 角色数据在 /a/1 的 [role]:
 * 编号=名称, 一级的攻击,命中,HP,防御,MP,闪避, 每升一级的同样六项, 六个技能编号(冒号分隔), 六个技能初始等级.
 */
public final class Character {
	
	/** 属性序号, 与角色数据和装备数据的顺序相同 */
	private static final int ATTACK = 0, HIT = 1, HP = 2, DEFENSE = 3, MP = 4, EVADE = 5;
	
	/** 角色编号 */
	public byte roleId;
	
	public int level, exp, nextExp;
	public int hp, maxHp, mp, maxMp;
	public int attack, defense, hit, evade;
	
	/** 剩余技能点数 */
	public int skillPoints;
	
	/** 技能编号与等级; 技能面板显示 2..5 */
	public byte[] skills = new byte[6];
	public byte[] skillLevels = new byte[6];
	
	/** 五个装备槽, -1 为空; previewEquipment 为预览用的副本 */
	public byte[] equipment = { -1, -1, -1, -1, -1 };
	public byte[] previewEquipment = { -1, -1, -1, -1, -1 };
	
	/** 套装加成 */
	public boolean hasSetBonus;
	
	/** 新队员: 技能点数为等级减一, HP/MP 为 0 */
	public Character(byte roleId, int level) {
		this.roleId = roleId;
		String[] role = ResourceUtil.getData("role", roleId);
		// Columns 13 and 14 of the role row are colon-separated lists, and each needs at least six
		// entries or the loop below runs past the end.
		String[] ids = ResourceUtil.split(role[13], ':');
		String[] levels = ResourceUtil.split(role[14], ':');
		for (int i = 0; i < skills.length; i++) {
			skills[i] = Byte.parseByte(ids[i]);
			skillLevels[i] = Byte.parseByte(levels[i]);
		}
		skillPoints = level - 1;
		// HP and MP are still 0 here, so the clamp inside setLevel keeps them at 0.
		setLevel(level);
	}
	
	/** 设定等级, 按等级与装备重算属性; HP/MP 不超过新的上限 */
	public final void setLevel(int newLevel) {
		level = newLevel;
		// The experience needed grows with the square of the level: level 3 needs 3*3*50 = 450.
		nextExp = level * level * 50;
		// The preview slots are reset to match what is worn, dropping any pending preview.
		System.arraycopy(equipment, 0, previewEquipment, 0, equipment.length);
		hasSetBonus = checkSetBonus(equipment);
		attack = calcAttack(roleId, level, equipment, hasSetBonus);
		hit = calcHit(roleId, level, equipment, hasSetBonus);
		maxHp = calcMaxHp(roleId, level, equipment, hasSetBonus);
		defense = calcDefense(roleId, level, equipment, hasSetBonus);
		maxMp = calcMaxMp(roleId, level, equipment, hasSetBonus);
		evade = calcEvade(roleId, level, equipment, hasSetBonus);
		// Clamping has to come after maxHp and maxMp are recomputed, since a lower level or a
		// removed item can shrink the current values.
		setHp(hp);
		setMp(mp);
	}
	
	/** HP 限制在 0..maxHp */
	public final void setHp(int value) {
		hp = value < 0 ? 0 : value > maxHp ? maxHp : value;
	}
	
	/** MP 限制在 0..maxMp */
	public final void setMp(int value) {
		mp = value < 0 ? 0 : value > maxMp ? maxMp : value;
	}
	
	/** 套装: 至少两件装备, 且都属于同一套 */
	public static boolean checkSetBonus(byte[] items) {
		int set = -1;
		int worn = 0;
		for (int i = 0; i < items.length; i++) {
			// Empty slots (-1) are skipped. A worn item with no set (-1), or from a second set,
			// ends the check with false. Two items both in set 2 give true, and a single item
			// gives false.
			if (items[i] > -1) {
				int itemSet = ItemData.getSet(items[i]);
				if (itemSet < 0 || set > -1 && itemSet != set) {
					return false;
				}
				set = itemSet;
				worn++;
			}
		}
		return worn > 1;
	}
	
	/** 角色基础值 + 每级成长 + 装备 (套装齐时加上加成) */
	private static int calc(int roleId, int level, byte[] items, boolean bonus, int stat) {
		String[] role = ResourceUtil.getData("role", roleId);
		// This is the base at column 1+stat plus the growth at column 7+stat for each level above
		// one: base 20, growth 3 and level 5 give 20 + 3*4 = 32.
		int value = Integer.parseInt(role[1 + stat]) + Integer.parseInt(role[7 + stat]) * (level - 1);
		for (int i = 0; i < items.length; i++) {
			if (items[i] > -1) {
				// Equipment columns use the same stat order, offset by STATS for normal values and
				// by BONUS for set bonuses.
				value += ItemData.value(items[i], ItemData.STATS + stat);
				if (bonus) {
					value += ItemData.value(items[i], ItemData.BONUS + stat);
				}
			}
		}
		return value;
	}
	
	public static int calcAttack(int roleId, int level, byte[] items, boolean bonus) {
		return calc(roleId, level, items, bonus, ATTACK);
	}
	
	public static int calcHit(int roleId, int level, byte[] items, boolean bonus) {
		return calc(roleId, level, items, bonus, HIT);
	}
	
	public static int calcMaxHp(int roleId, int level, byte[] items, boolean bonus) {
		return calc(roleId, level, items, bonus, HP);
	}
	
	public static int calcDefense(int roleId, int level, byte[] items, boolean bonus) {
		return calc(roleId, level, items, bonus, DEFENSE);
	}
	
	public static int calcMaxMp(int roleId, int level, byte[] items, boolean bonus) {
		return calc(roleId, level, items, bonus, MP);
	}
	
	public static int calcEvade(int roleId, int level, byte[] items, boolean bonus) {
		return calc(roleId, level, items, bonus, EVADE);
	}
}
