/*
 * Returns skill columns by id from the [skill] table through ResourceUtil.getData's cached rows;
 * only the required level is parsed as an int.
 */
package unnamed;

/**
 * 技能, 数据在 /a/1 的 [skill]: 编号=名称,说明,需要等级.
 */
public final class SkillData {
	
	private SkillData() {
	}
	
	public static String getName(int id) {
		return ResourceUtil.getData("skill", id)[0];
	}
	
	public static String getDescription(int id) {
		return ResourceUtil.getData("skill", id)[1];
	}
	
	public static int getRequiredLevel(int id) {
		return Integer.parseInt(ResourceUtil.getData("skill", id)[2]);
	}
}
