/*
 * Holds the party and money as static state shared by the game. New-game setup arrives through
 * setTeams, then setEquipment for each member, and reset turns that text into members at full HP
 * and MP; setTeams must come first because it allocates the equipment table. save and load write
 * and read the same per-member field order followed by money, and initGame recomputes stats from
 * level and equipment after either path.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 队伍与金钱.
 */
public final class PlayerReader {
	
	/** 队员数 */
	public static int partyCount = 0;
	
	/** 队员 */
	public static Character[] members;
	
	/** 金钱 */
	public static int money = 0;
	
	/** 新游戏的队伍配置: 角色编号, 等级, 装备 */
	private static String[] teams;
	private static String[] teamLevels;
	private static String[][] teamEquipment;
	
	private PlayerReader() {
	}
	
	public static void setTeams(String[] roles, String[] levels) {
		teams = roles;
		teamLevels = levels;
		// One equipment row per team member, filled later by setEquipment; a row left unset makes
		// reset fail with NullPointerException.
		teamEquipment = new String[roles.length][];
	}
	
	public static void setEquipment(byte index, String[] items) {
		teamEquipment[index] = items;
	}
	
	public static void setMoney(String value) {
		money = Integer.parseInt(value);
	}
	
	/** 按队伍配置建立队员, HP/MP 全满 */
	public static void reset() {
		partyCount = teams.length;
		members = new Character[partyCount];
		for (int i = 0; i < partyCount; i++) {
			// Role id and level are parsed from the configured text; each member's equipment row
			// must have at least as many entries as the member has equipment slots.
			Character member = new Character(Byte.parseByte(teams[i]), Integer.parseInt(teamLevels[i]));
			for (int slot = 0; slot < member.equipment.length; slot++) {
				member.equipment[slot] = Byte.parseByte(teamEquipment[i][slot]);
			}
			// setLevel runs only after all slots are filled, so whatever it derives from level and
			// equipment sees the final gear before HP and MP are set to maxHp and maxMp.
			member.setLevel(member.level);
			member.setHp(member.maxHp);
			member.setMp(member.maxMp);
			members[i] = member;
		}
	}
	
	/** 进入游戏 (新游戏或读档后): 按等级与装备重算各队员属性, 其余保持 */
	public static void initGame() {
		// load sets only the raw fields, so after loading a game this pass is what brings the
		// derived stats back.
		for (int i = 0; i < partyCount; i++) {
			members[i].setLevel(members[i].level);
		}
	}
	
	/** 金钱 */
	public static void drawStatus(Graphics g, int x, int y) {
		g.setFont(Fonts.font);
		g.setColor(0xFFCC66);
		g.drawString("金钱 " + money, x, y, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/** 写入队伍, 返回存档说明: 队长与等级 */
	public static String save(DataOutputStream out) throws IOException {
		// Per member the record holds the role byte, then level, exp, HP, MP and skill points as
		// ints, then the raw equipment and skill-level bytes; load must read them in exactly this
		// order.
		out.writeByte(partyCount);
		for (int i = 0; i < partyCount; i++) {
			Character member = members[i];
			out.writeByte(member.roleId);
			out.writeInt(member.level);
			out.writeInt(member.exp);
			out.writeInt(member.hp);
			out.writeInt(member.mp);
			out.writeInt(member.skillPoints);
			out.write(member.equipment);
			out.write(member.skillLevels);
		}
		out.writeInt(money);
		// The description is the first member's role name, taken from column 0 of its role row,
		// followed by "Lv", the level and a space; it needs at least one member.
		return ResourceUtil.getData("role", members[0].roleId)[0] + "Lv" + members[0].level + " ";
	}
	
	public static void load(DataInputStream in) throws IOException {
		partyCount = in.readByte();
		members = new Character[partyCount];
		for (int i = 0; i < partyCount; i++) {
			Character member = new Character(in.readByte(), in.readInt());
			member.exp = in.readInt();
			member.hp = in.readInt();
			member.mp = in.readInt();
			member.skillPoints = in.readInt();
			// readFully reads exactly as many bytes as each array holds, so these arrays must have
			// the same lengths as when the game was saved.
			in.readFully(member.equipment);
			in.readFully(member.skillLevels);
			members[i] = member;
		}
		money = in.readInt();
	}
}
