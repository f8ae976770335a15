package unnamed;

/**
 * 背包中的一项: 编号与数量.
 */
public class Item {
	
	/** 编号 */
	public byte id;
	
	/** 数量 */
	public int count;
	
	public Item(byte id, int count) {
		this.id = id;
		// The count is stored as given; no range is enforced here.
		this.count = count;
	}
}
