/*
 * Returns columns 0 to 3 of a task's row in the [task] table by id; after the first call for an
 * id, ResourceUtil.getData serves the cached, already split row.
 */
package unnamed;

/**
 * 任务, 数据在 /a/1 的 [task]: 编号=名称,说明,相关道具,奖励.
 */
public final class TaskData {
	
	private TaskData() {
	}
	
	public static String getName(int id) {
		return ResourceUtil.getData("task", id)[0];
	}
	
	public static String getDescription(int id) {
		return ResourceUtil.getData("task", id)[1];
	}
	
	public static String getRelatedItems(int id) {
		return ResourceUtil.getData("task", id)[2];
	}
	
	public static String getReward(int id) {
		return ResourceUtil.getData("task", id)[3];
	}
}
