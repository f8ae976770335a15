/*
 * Keeps the backpack as six static vectors, one per category, plus a task list of Byte ids.
 * loadPackage and load both clear everything first, then add items through addItem, which stacks
 * the count onto an id that is already present. save writes each category as a short count
 * followed by a byte id and an int count per item, then writes the tasks. load reads them back in
 * the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 背包: 种类 0..4 为装备 (武器,帽子,衣服,鞋,饰品), 种类 5 为物品; 另有任务列表.
 * 一项的值把编号放在高 16 位, 数量放在低 16 位.
 */
public final class ItemReader {
	
	/** 各种类的物品 */
	private static Vector[] items = { new Vector(), new Vector(), new Vector(),
		new Vector(), new Vector(), new Vector() };
	
	/** 任务编号 */
	private static Vector tasks = new Vector();
	
	private ItemReader() {
	}
	
	/**
	 * 新游戏的背包: 每项 "种类:编号:数量"; 种类 6 为任务 "6:编号". */
	public static void loadPackage(String[] entries) {
		reset();
		for (int i = 0; i < entries.length; i++) {
			String[] entry = ResourceUtil.split(entries[i], ':');
			int category = Integer.parseInt(entry[0]);
			if (category > 5) {
				// Any category above 5 is treated as a task, and only its id is read.
				tasks.addElement(new Byte(Byte.parseByte(entry[1])));
			} else {
				addItem(category, Integer.parseInt(entry[1]), Integer.parseInt(entry[2]));
			}
		}
	}
	
	public static Vector getItems(int category) {
		return items[category];
	}
	
	public static Item getItem(int category, int row) {
		return (Item) items[category].elementAt(row);
	}
	
	/** 编号 << 16 | 数量 */
	public static int getEntry(int category, int row) {
		Item item = getItem(category, row);
		// Id 3 with count 5 gives 0x30005.
		return item.id << 16 | item.count;
	}
	
	public static int getItemValue(int category, int row) {
		return getEntry(category, row);
	}
	
	/** 加入物品, 已有同编号的一项时叠加 */
	public static void addItem(int category, int id, int count) {
		for (int i = 0; i < items[category].size(); i++) {
			if (getItem(category, i).id == id) {
				getItem(category, i).count += count;
				return;
			}
		}
		// Category 5 stores an ItemInfo so its use type is known; the other categories store a
		// plain Item.
		items[category].addElement(category == 5 ? new ItemInfo((byte) id, count)
				: new Item((byte) id, count));
	}
	
	/** 减少第 row 项的数量, 减到 0 时移除该项 */
	public static void removeItem(int category, int row, int count) {
		Item item = getItem(category, row);
		item.count -= count;
		if (item.count <= 0) {
			// Removing a row shifts later rows down by one, so row indices held by callers can
			// change.
			items[category].removeElementAt(row);
		}
	}
	
	public static Vector getTasks() {
		return tasks;
	}
	
	/** 第 index 个任务的编号, 超出列表时为 -1 */
	public static byte getTask(int index) {
		return index < tasks.size() ? ((Byte) tasks.elementAt(index)).byteValue() : -1;
	}
	
	/** 清空背包与任务 */
	public static void reset() {
		for (int i = 0; i < items.length; i++) {
			items[i].removeAllElements();
		}
		tasks.removeAllElements();
	}
	
	public static void save(DataOutputStream out) throws IOException {
		for (int c = 0; c < items.length; c++) {
			out.writeShort(items[c].size());
			for (int i = 0; i < items[c].size(); i++) {
				out.writeByte(getItem(c, i).id);
				out.writeInt(getItem(c, i).count);
			}
		}
		out.writeShort(tasks.size());
		for (int i = 0; i < tasks.size(); i++) {
			out.writeByte(getTask(i));
		}
	}
	
	public static void load(DataInputStream in) throws IOException {
		reset();
		for (int c = 0; c < items.length; c++) {
			for (int n = in.readShort(); n > 0; n--) {
				// Going through addItem means repeated ids in the saved data merge into one entry.
				addItem(c, in.readByte(), in.readInt());
			}
		}
		for (int n = in.readShort(); n > 0; n--) {
			tasks.addElement(new Byte(in.readByte()));
		}
	}
}
