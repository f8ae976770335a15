/*
 * Runs the in-game menu as a single overlay object with six panels: character status, equipment,
 * items, skills, quests and settings. Key presses enter onKeyPress, which routes by tabIndex to
 * one handle*Key method. Each handler is a small state machine on the shared stage field, and
 * paint reads the same tabIndex and stage to pick the matching paint* methods. The equipment, item
 * and quest lists share the cursor, scroll and bar fields, so every panel switch goes through
 * enterStage to reset them. Party members are copied from PlayerReader in onShow, and inventory
 * changes go through ItemReader.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 主菜单:状态,装备,道具,技能,任务,设置
 */
public final class GameMenu extends Overlay {

    // ============== 常量定义 ==============
    /** 面板索引 */
    private static final byte TAB_STATUS      = 0;
    private static final byte TAB_EQUIP       = 1;
    private static final byte TAB_ITEMS       = 2;
    private static final byte TAB_SKILLS      = 3;
    private static final byte TAB_QUESTS      = 4;
    private static final byte TAB_SETTINGS    = 5;

    /** 各面板操作阶段 */
    private static final byte STAGE_MAIN = 0;
    /**
     * Only these two stages have names; the equipment, item, skill and settings handlers also use
     * stage values 2 to 5 as plain numbers for their dialogs and lists.
     */
    private static final byte STAGE_SUB  = 1;

    /** 说明文字开始滚动前的帧数 */
    private static final int  DESCRIPTION_DELAY = 15;

    /** 文字颜色 */
    private static final int COLOR_PLAIN = 0xFFFFFF;

    // ============== 实例字段 ==============
    private static GameMenu instance;

    /** UI配置 */
    private Config theme;

    /** 游戏状态 */
    public GameState gameState;

    /** 切换面板中 */
    private boolean transitioning = false;

    /** 当前面板索引 */
    private byte tabIndex;

    /** 角色队列 */
    private Character[] party;
    /** 当前角色索引 */
    private byte partyIndex;

    /** 操作阶段 */
    private byte stage = STAGE_MAIN;
    /** 箭头偏移 */
    private int  arrowOffset = 0;
    /** 当前文字颜色 */
    private int  textColor = COLOR_PLAIN;
    /** 装备槽/道具种类索引 */
    private byte slot = 0;

    /** 操作子选项索引 */
    private byte actionIndex = 0;

    /** 替换/卸下选择 */
    private byte confirmIndex = 0;

    /** 选中项索引 */
    private int selectedRow;
    /** 页内光标位置 */
    private int cursorRow;
    /** 列表滚动起始 */
    private int scrollTop;
    /** 列表项数量 */
    private int listSize;
    /** 当前属性值 */
    private int valueTemp;
    /** 变化后属性值 */
    private int newValue;
    /** 滚动条长度 */
    private int barLength;
    /** 滚动块长度 */
    private int barStep;
    /** 滚动块位置 */
    private int barPosition;

    // ============== 道具显示 ==============
    /** 道具类型名称 */
    private final String[] categoryNames = {"武器","帽子","衣服","鞋","饰品","物品"};
    /** 操作菜单类型 (0:装备 1:使用) */
    private byte subIndex = 0;
    /** 操作选择 */
    private byte choice = 0;

    /** 道具操作项名称 */
    private final String[] actionNames = {"使用","装备","丢弃"};

    /** 丢弃数量与上限 */
    private int dropCount = 1, maxDropCount = 0;
    /** 丢弃确认对话框 */ 
    private int dropChoice = 0;
   
    /** 说明文字计数器 */
    private byte descriptionTimer = 0;
    
    // ============== 技能 ==============
    /** 技能编号 */
    private byte[][] skillIds = new byte[2][2];
    /** 技能等级 */    
    private byte[][] skillLevel = new byte[2][2];

    /** 技能网格行 */
    private byte skillRow = 0;
    /** 技能网格列 */
    private byte skillCol = 0;
    /** 技能索引 */
    private byte skillIndex = 0;   
    /** 加点对话框选择 */
    private byte pointAction = 0;

    // ============== 设置 ==============
    /** 设置选项 */
    private byte menuIndex = 0;
    /** 菜单选项名称 */
    private String[] menuLabels = {"音效开关","回主菜单","打开","关闭","是否确定","回主菜单"};
    /** 箭头抖动偏移 */
    private byte shakeOffset = 0;
    /** 音效开关 */
    private boolean soundEnabled = Settings.soundOn;

    // ============== 状态显示 ==============
    /** 显示用的HP/MP(上限99999) */
    public int displayedHp;
    /**
     * paintStatRows overwrites these four on every status-panel paint with the member's HP and MP
     * capped at 99999, so they hold the values last drawn rather than live stats.
     */
    public int displayedMaxHp;
    public int displayedMp;
    public int displayedMaxMp;

    /**
     * Private so that instances come only from getInstance; the UI config is looked up once and
     * kept.
     */
    private GameMenu() {
        theme = Config.getInstance();
    }
    
    /**
     * Creates the menu on the first call and returns the same object afterwards, so fields such as
     * tabIndex persist between openings until onShow and enterStage reset them.
     */
    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
        }
        return instance;
    }
    
    /**
     * Advances tabIndex one step through status, equipment, items, skills, quests and settings,
     * wrapping from 5 back to 0, then resets the new panel through enterStage. The transitioning
     * flag is true only during this call, and paint draws just the window and header while it is
     * set.
     */
    private void nextTab() {
    	this.transitioning = true;
        switch (tabIndex) {
            case 0: tabIndex = 1; break;
            case 1: tabIndex = 2; break;
            case 2: tabIndex = 3; break;
            case 3: tabIndex = 4; break;
            case 4: tabIndex = 5; break;
            case 5: tabIndex = 0; break;
            default: break;
        }
        enterStage(tabIndex);
        this.transitioning = false;
    }

    /**
     * Mirror of nextTab: it steps tabIndex back by one, wrapping from 0 to 5, and then resets the
     * newly selected panel.
     */
    private void previousTab() {
    	this.transitioning = true;
        switch (tabIndex) {
            case 0: tabIndex = 5; break;
            case 1: tabIndex = 0; break;
            case 2: tabIndex = 1; break;
            case 3: tabIndex = 2; break;
            case 4: tabIndex = 3; break;
            case 5: tabIndex = 4; break;
            default: break;
        }
        enterStage(tabIndex);
        this.transitioning = false;
    }    

    // ============== 输入处理 ==============

    /**
     * Overlay回调: 按键按下
     */
    public final void onKeyPress(int keyCode) {
		// Soft-right at the first stage of any panel leaves the menu through leaveMenu; at deeper
		// stages each panel treats the same key as a step back.
		if (keyCode == GameConfig.keySoftRight && stage == STAGE_MAIN)
			leaveMenu();
		// Keys are routed by the current panel.
		switch (this.tabIndex) {
		case 0:
			handleStatusKey(keyCode);
			return;
		case 1:
			handleEquipKey(keyCode);
			return;
		case 2:
			handleItemsKey(keyCode);
			return;
		case 3:
			handleSkillKey(keyCode);
			return;
		case 4:
			handleTaskKey(keyCode);
			return;
		case 5:
			handleSettingsKey(keyCode);
			break;
		default:
			break;
        }
    }

    /**
     * Overlay回调: 按键释放
     */
    public final void onKeyRelease(int keyCode) {
        // Releasing any key clears arrowOffset on the status, equipment, item and skill panels, so
        // portrait arrows pushed outward by a left or right press snap back. The quest and
        // settings panels draw no such arrows.
        switch (this.tabIndex) {
            case 0:
                resetArrowOffset();
                return;
            case 1:
                resetArrowOffset();
                return;
            case 2:
                resetArrowOffset();
                return;
            case 3:
                resetArrowOffset();
                break;
            default:
                break;
        }
    }

    /**
     * Every position in this class is a fixed pixel coordinate, so a size change needs no work
     * here.
     */
    public final void onResize(int w, int h) {
    }

    // ============== 渲染 ==============

    /**
     * Overlay回调: 渲染
     */
    public final void paint(Graphics g) {
        // Draws back to front: the window frame and tab header, then the active panel, then the
        // shared message box last so that it covers the panel.
        Drawing.drawWindow(g, 72, 18, 176, 204); 
		paintHeader(g);
        // While a tab switch is in progress only the frame and header are drawn; both the panel
        // body and the message box are skipped.
        if (this.transitioning) return;
        switch (this.tabIndex) {
            case 0: paintCharacterPanel(g); break;
            case 1: paintEquipPanel(g); break;
            case 2: paintItemsPanel(g); break;
            case 3: paintSkillPanel(g); break;
            case 4: paintTaskList(g); break;
            case 5: paintSettings(g); break;
            default: break;
        }
        GameState.messageBox.paint(g);
    }

    /**
     * Nothing is released when the menu is hidden; images are freed only in onDestroy.
     */
    public final void onHide() {
    }
    
	/**
	 * initParty reloads the menu images and the party and sets tabIndex to 0, so the menu always
	 * opens on the status panel with that panel's state reset.
	 */
	public final void onShow() {
		initParty(0);
		enterStage(tabIndex);
	}
	
	/**
	 * Frees the menu images and drops the party array; onShow must run again before any paint or
	 * key handling, because both read party.
	 */
	public final void onDestroy() {
		ImageLoader.unloadMenu();
		party = null;
	}
	
	/**
	 * Loads the menu images, selects the status tab and copies member references from PlayerReader
	 * into a fresh array.
	 */
	public final void initParty(int indexHere) {
		ImageLoader.loadMenu();
		tabIndex = 0;
		// The array always has at least one slot: a partyCount of 0 or 1 both give length 1, and
		// member 0 is copied in either case. Every member wrap in this class depends on
		// party.length.
		party = new Character[PlayerReader.partyCount > 1 ? PlayerReader.partyCount : 1];
		for (byte i = 0; i < party.length; ++i)
			party[i] = PlayerReader.members[i];
	}
	
	/**
	 * 切换面板时初始化对应状态
	 */
	private void enterStage(byte tabIndex) {
		// Each panel has its own reset method. All of them except resetTaskPanel and
		// resetSettingsPanel also reset partyIndex to 0.
		switch (tabIndex) {
			case TAB_STATUS: resetStatusPanel(); return;
			case TAB_EQUIP: resetEquipPanel(); return;
			case TAB_ITEMS: resetItemsPanel(); return;
			case TAB_SKILLS: resetSkillPanel(); return;
			case TAB_QUESTS: resetTaskPanel(); return;
			case TAB_SETTINGS: resetSettingsPanel(); break;
			default: break;
		}
	}

    /**
     * The status panel starts at its top stage on the first member, with the arrows at rest.
     */
    private void resetStatusPanel() {
        arrowOffset = 0;
        stage = 0;
        partyIndex = 0;
    }

    // ============== 状态面板 ==============
        
    private void paintCharacterPanel(Graphics g) {
		// Draws the portrait, the level/HP/MP box and the experience/attack/defense/hit/evade box
		// for party[partyIndex]. The stage changes only the hints and whether the member-switch
		// arrows appear.
		paintCharacterIcon(g, partyIndex);
		paintStatRows(g, 146, 48, 73);
		paintBattleStats(g, 85, 123, 150, 74);
		// Stage 0 is tab browsing and stage 1 is member browsing. The arrows appear only in stage
		// 1, and the confirm hint appears only in stage 0 because confirm does nothing in stage 1.
		switch (stage) {
		case 0:
			Drawing.drawOkHint(g, 75, 219, 245, 219);
			Drawing.drawBackHint(g, 75, 219, 245, 219);
			break;
		case 1:
			paintPortraitArrows(g, 85, 48, arrowOffset);
			Drawing.drawBackHint(g, 75, 219, 245, 219);
			break;
		default:
			break;
        }
		// PlayerReader draws its own status line near the bottom of the window.
		PlayerReader.drawStatus(g, 191, 216);
	}

    /**
     * Stage 0 moves between tabs with left/right and enters member browsing with down, 5, fire or
     * soft-left. Stage 1 cycles through party members with left/right and returns on soft-right.
     * Up, down and confirm are accepted in stage 1 but change nothing.
     */
    private void handleStatusKey(int keyCode) {
        switch (stage) {
            case STAGE_MAIN:
				// 52, 54, 56, 50 and 53 are the MIDP key codes for keypad 4, 6, 8, 2 and 5, so
				// throughout this class the keypad mirrors left, right, down, up and fire.
				if (keyCode != GameConfig.keyLeft && keyCode != 52) {
					if (keyCode != GameConfig.keyRight && keyCode != 54) {
						if (keyCode == GameConfig.keyDown || keyCode == 56
								|| keyCode == 53 || keyCode == GameConfig.keyFire
								|| keyCode == GameConfig.keySoftLeft) {
							stage = STAGE_SUB;
						}
					} else {
						nextTab();
					}
				} else {
					previousTab();
				}
				break;
			case STAGE_SUB:
				if (keyCode != GameConfig.keyLeft && keyCode != 52) {
					if (keyCode != GameConfig.keyRight && keyCode != 54) {
						if (keyCode != GameConfig.keyDown && keyCode != 56
								&& keyCode != GameConfig.keyUp && keyCode != 50
								&& keyCode != GameConfig.keySoftLeft && keyCode != GameConfig.keyFire
								&& keyCode != 53) {
							if (keyCode == GameConfig.keySoftRight) {
								stage = STAGE_MAIN;
							}
						}
					} else {
						// Pre-increments, then wraps: with three members, index 2 becomes 3, fails
						// the bound and resets to 0. arrowOffset 2 pushes both arrows outward
						// until onKeyRelease clears it.
						partyIndex = (++partyIndex < party.length) ? partyIndex : 0;
						arrowOffset = 2;
					}
				} else {
					// Pre-decrements and wraps from -1 to the last member; the cast is needed
					// because party.length - 1 is an int.
					partyIndex = (--partyIndex > -1) ? partyIndex : (byte) (party.length - 1);
					arrowOffset = 2;
				}
				break;
			default:
				break;
        }
    }

    private void resetArrowOffset() {
        arrowOffset = 0;
    }
    
    /**
     * Full reset for the equipment panel, including slot, the replace/unequip choice and the list
     * cursor, so the panel always opens on slot selection's outer stage with nothing chosen.
     */
    private void resetEquipPanel() {
        arrowOffset = 0;
        stage = 0;
        partyIndex = 0;
        textColor = 0xFFFFFF;
        selectedRow = 0;
        this.cursorRow = 0;
        scrollTop = 0;
        listSize = 0;
        slot = 0;
        actionIndex = 0;
        confirmIndex = 0;
        valueTemp = 0;
        newValue = 0;
    }

    // ============== 装备面板 ==============

	private void paintEquipPanel(Graphics g) {
		// The hints are drawn after the stage content so that they sit on top of it.
		paintEquipStage(g);
		Drawing.drawOkHint(g, 75, 219, 245, 219);
		Drawing.drawBackHint(g, 75, 219, 245, 219);
	}

    private void handleEquipKey(int keyCode) {
        // While a message box is up, any key only dismisses it and is not processed further. The
        // item and skill panels do the same.
        if (GameState.messageBox.visible) {
			GameState.messageBox.setVisible(false);
			return;
		}
        switch (stage) {
            case STAGE_MAIN:
				if (keyCode != GameConfig.keyLeft && keyCode != 52) {
					if (keyCode != GameConfig.keyRight && keyCode != 54) {
						if (keyCode != GameConfig.keyFire && keyCode != 53
								&& keyCode != GameConfig.keyDown && keyCode != 56
								&& keyCode != GameConfig.keySoftLeft) {
							return;
						}
						// Stage 1 selects one of the five equipment slots for the current member.
						stage = 1;
					} else {
						nextTab();
					}
				} else {
					previousTab();
				}
				break;
			case 1:
				// In stage 1, left/right change member, up/down move between slots 0 to 4, confirm
				// opens either the replace/unequip dialog or the item list, and soft-right goes
				// back.
				if (keyCode != GameConfig.keyLeft && keyCode != 52) {
					if (keyCode != GameConfig.keyRight && keyCode != 54) {
						if (keyCode != GameConfig.keyUp && keyCode != 50) {
							if (keyCode != GameConfig.keyDown && keyCode != 56) {
								if (keyCode != GameConfig.keyFire && keyCode != 53
										&& keyCode != GameConfig.keySoftLeft) {
									if (keyCode == GameConfig.keySoftRight) {
										stage = 0;
									}
								} else if (party[partyIndex].equipment[slot] < 0) {
									actionIndex = 1;
									if (ItemReader.getItems(slot).size() == 0) {
										GameState.messageBox.setText("  无可用装备  ");
										GameState.messageBox.setVisible(true);
									} else {
										stage = 3;
										listSize = ItemReader.getItems(slot).size();
										// Scroll bar setup: the thumb stands for two visible rows
										// out of listSize. With 5 items halfSize is 2, so barStep
										// is 140 / 2 = 70. With 1 item listSize / 2 is 0 and
										// halfSize falls back to 1, giving a full-length thumb of
										// 140 and no division by zero.
										int halfSize = listSize / 2 > 0 ? listSize / 2
												: 1;
										barLength = 140;
										barStep = barLength / halfSize;
										barPosition = 0;
										cursorRow = 0;
										scrollTop = 0;
										selectedRow = 0;
									}
								} else {
									// An occupied slot opens the two-button dialog, starting on
									// replace.
									stage = 2;
									actionIndex = 0;
								}
							} else {
								// Slots wrap within 0 to 4, the five equipment types; bag category
								// 5 is not an equipment slot.
								slot = (++slot > 4) ? 0 : slot;
							}
						} else {
							slot = (--slot < 0) ? 4 : slot;
						}
					} else {
						partyIndex = (++partyIndex < party.length) ? partyIndex : 0;
						// Switching member resets the list state and also slot, so the highlight
						// returns to the first slot for the new member.
						resetCursor();
						arrowOffset = 2;
					}
				} else {
					partyIndex = (--partyIndex > -1) ? partyIndex
							: (byte) (party.length - 1);
					resetCursor();
					arrowOffset = 2;
				}
				break;
			case 2:
				// Stage 2 is the replace/unequip dialog. Up and down move confirmIndex within 0
				// and 1 without wrapping, and only when actionIndex is 0.
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					switch (actionIndex) {
					case 0:
						if (confirmIndex > 0) {
							confirmIndex--;
						}
						break;
					default:
						break;
					}
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					switch (actionIndex) {
					case 0:
						if (confirmIndex < 1) {
							confirmIndex++;
						}
						break;
					default:
						break;
					}
				} else if (keyCode != GameConfig.keyFire && keyCode != 53 && keyCode != GameConfig.keySoftLeft) {
					if (keyCode == GameConfig.keySoftRight) {
						// Soft-right closes the dialog and returns to slot selection without
						// changing confirmIndex.
						stage = 1;
					}
				} else {
					switch (actionIndex) {
					case 0:
						switch (confirmIndex) {
						case 0:
							// Replace opens the same item list as an empty slot does, with the
							// same scroll bar setup; the old item is swapped out later in
							// equipItem.
							if (ItemReader.getItems(slot).size() == 0) {
								GameState.messageBox.setText("  无可用装备  ");
								GameState.messageBox.setVisible(true);
								stage = 1;
								return;
							}
							stage = 3;
							listSize = ItemReader.getItems(slot).size();
							int halfSize = listSize / 2 > 0 ? listSize / 2 : 1;
							barLength = 140;
							barStep = barLength / halfSize;
							barPosition = 0;
							cursorRow = 0;
							scrollTop = 0;
							selectedRow = 0;
							return;
						case 1:
							// Unequip returns the current item to the bag first. Then both the
							// real and preview slots are cleared to -1, so later previews start
							// from an empty slot.
							ItemReader.addItem(slot, party[partyIndex].equipment[slot], 1);
							party[partyIndex].equipment[slot] = -1;
							party[partyIndex].previewEquipment[slot] = -1;
							// setLevel is called with the unchanged level after the equipment
							// change; equipItem does the same after equipping.
							party[partyIndex].setLevel(party[partyIndex].level);
							GameState.messageBox.setText("  卸载成功  ");
							GameState.messageBox.setVisible(true);
							stage = 1;
							confirmIndex = 0;
							return;
						default:
							return;
						}
					default:
						break;
					}
				}
				break;
			case 3:
				// Stage 3 is the two-row list of bag items for the chosen slot.
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					// The list shows two rows. cursorRow is the cursor row within the page (0 or 1)
					// and scrollTop is the first visible entry, so selectedRow is their sum.
					// Moving up moves the cursor to the top row first, then scrolls the page.
					if (cursorRow > 0) {
						cursorRow--;
					} else if (scrollTop > 0) {
						scrollTop--;
					}
					selectedRow = cursorRow + scrollTop;
					if (selectedRow == 0) {
						barPosition = 0;
					} else {
						// The thumb position spreads the free track evenly over the entries. With
						// 5 items and barStep 70, each entry is worth (140 - 70) / 4 = 17 pixels,
						// so entry 2 puts the thumb at 34. Integer division truncates, which is
						// why the last entry is placed separately on the way down.
						barPosition = (barLength - barStep) / (listSize - 1) * selectedRow;
					}
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					// The cursor first moves to the second row, then the page scrolls. scrollTop
					// stops at listSize - 2 so that the last page is always full. With one item,
					// cursorRow stays 0.
					if (cursorRow < 1) {
						if (cursorRow < listSize - 1) {
							cursorRow++;
						}
					} else if (scrollTop < listSize - 2) {
						scrollTop++;
					}
					selectedRow = cursorRow + scrollTop;
					if (selectedRow == listSize - 1) {
						// Placing the last entry at barLength - barStep puts the thumb flush with
						// the end of the track: with 5 items, 17 * 4 would give 68 instead of 70.
						barPosition = barLength - barStep;
					} else {
						barPosition = (barLength - barStep) / (listSize - 1) * selectedRow;
					}
				} else if (keyCode != GameConfig.keyFire && keyCode != 53 && keyCode != GameConfig.keySoftLeft) {
					if (keyCode == GameConfig.keySoftRight) {
						// Backing out of the list skips the stage 2 dialog and returns straight to
						// slot selection.
						stage = 1;
					}
				} else {
					// selectedRow is the absolute entry index, cursorRow + scrollTop, which is the
					// index ItemReader uses.
					equipItem(this.slot, this.selectedRow);
				}
				break;
			default:
				break;
        }
    }

    /**
     * 装备: 重置列表与选项
     */
    private void resetCursor() {
        // Used by the equipment panel and by equipItem to clear the list cursor, the dialog
        // choices and slot. barLength, barStep, barPosition and partyIndex are left alone; the bar
        // fields are set again whenever a list opens.
        selectedRow = 0;
        cursorRow = 0;
        scrollTop = 0;
        listSize = 0;
        confirmIndex = 0;
        actionIndex = 0;
        slot = 0;
    }

    /**
     * Item panel reset: the category, action choice, list cursor, target member and drop counters
     * all return to their starting values.
     */
    private void resetItemsPanel() {
    	arrowOffset = 0;
        stage = 0;
        partyIndex = 0;
    	slot = 0;
        choice = 0;
        subIndex = 0;
    	selectedRow = 0;
        cursorRow = 0;
        scrollTop = 0;
    	listSize = 0;
        textColor = 0;
        dropCount = 1;
    	maxDropCount = 0;
        dropChoice = 0;
        valueTemp = 0;
    	newValue = 0;
    }

    /**
     * 道具: 重置滚动位置
     */
    private void resetScroll() {
        // Used when leaving the item list for category choice; slot is kept so the same category
        // stays selected.
        selectedRow = 0;
        cursorRow = 0;
        scrollTop = 0;
        partyIndex = 0;
    }

    /**
     * 道具: 回到列表首项并显示其说明; 种类已空时回到种类选择
     */
    private void showItemName() {
        // Called after an item is used or dropped. The list is re-read because the entry at the
        // old index may be gone. If the category is now empty it falls back to stage 1; otherwise
        // it selects entry 0, resets choice and partyIndex, and loads the entry's description into
        // TextPainter.
        choice = 0;
        selectedRow = 0;
        this.cursorRow = 0;
        scrollTop = 0;
        partyIndex = 0;
        listSize = ItemReader.getItems(slot).size();
        if (listSize == 0) {
            stage = 1;
            return;
        }
        switch (this.slot) {
            case 5:
                // Category 5 holds consumables: their descriptions come from ItemInfo and sit in
                // the right-hand box. Categories 0 to 4 come from ItemData and use the strip below
                // the box. The high 16 bits of an entry are the item id.
                TextPainter.setText(ItemInfo.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16), COLOR_PLAIN, 122, 114, 112, 72, 4);
                break;
            default:
                TextPainter.setText(ItemData.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16), COLOR_PLAIN, 76, 186, 168, 32);
                break;
        }
    }

    /**
     * Resets the action choice to the first button and the target back to the first member.
     */
    private void resetChoice() {
        choice = 0;
        partyIndex = 0;
    }

    /**
     * Resets the drop counter to 1 before refreshing the list, so the next drop starts from one
     * copy.
     */
    private void restartDrop() {
    	dropCount = 1;
        showItemName();
    }

    // ============== 道具面板 ==============

    private void paintItemsPanel(Graphics g) {
    	// There is one case per stage of handleItemsKey: 0 browses tabs, 1 picks a category, 2
    	// browses the list, 3 shows the action buttons, 4 picks a target or a drop count, and 5
    	// confirms a drop.
    	switch (stage) {
			case 0:
				paintGrid(g, 114, 48, 120, 26, 6);
				paintBox(g, 114, 108, 120, 80);
				paintSideIcons(g, 85, 48, 20, 3);
				Drawing.drawOkHint(g, 75, 219, 245, 219);
				break;
			case 1:
				paintGrid(g, 114, 48, 120, 26, 6);
				paintBox(g, 114, 108, 120, 80);
				paintCategoryChoices(g, 85, 48, 20, 20, 3);
				Drawing.drawOkHint(g, 75, 219, 245, 219);
				break;
			case 2:
				paintDetailHeader(g);
				Drawing.drawOkHint(g, 75, 219, 245, 219);
				break;
			case 3:
				paintDetailHeader(g);
				paintActionButtons(g);
				Drawing.drawOkHint(g, 75, 219, 245, 219);
				break;
			case 4:
				paintUseDialog(g);
				Drawing.drawOkHint(g, 75, 219, 245, 219);
				break;
			case 5:
				// The drop confirmation carries its own two buttons, so no confirm hint is drawn
				// for it.
				paintTwoButtons(g, 117, 75, 86, 90);
				break;
			default:
				return;
    	}
    	// The back hint is common to every stage; only the default case returns before reaching
    	// it.
    	Drawing.drawBackHint(g, 75, 219, 245, 219);
    }

    /**
     * State machine for the item bag. Entering a category fills the list and description, and
     * confirm on an entry opens use/equip or drop. The drop path goes through a count picker and a
     * yes/no dialog before ItemReader removes anything.
     */
    private void handleItemsKey(int keyCode) {
        if (GameState.messageBox.visible) {
			GameState.messageBox.setVisible(false);
			return;
		}
        switch (stage) {
			case 0:
				if (keyCode == GameConfig.keyLeft || keyCode == 52) {
					previousTab();
				} else if (keyCode == GameConfig.keyRight || keyCode == 54) {
					nextTab();
				} else if (keyCode == GameConfig.keyDown || keyCode == 56
						|| keyCode == 53 || keyCode == GameConfig.keyFire
						|| keyCode == GameConfig.keySoftLeft) {
					stage = 1;
				}
				break;
			case 1:
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					// Categories wrap within 0 to 5; category 5 holds consumables and lies beyond
					// the five equipment slots.
					slot = (--slot < 0) ? 5 : slot;
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					slot = (++slot > 5) ? 0 : slot;
				} else if (keyCode == 53 || keyCode == GameConfig.keyFire
						|| keyCode == GameConfig.keySoftLeft) {
					if (ItemReader.getItems(slot).size() == 0) {
						GameState.messageBox.setText(" 无当前种类物品 ");
						GameState.messageBox.setVisible(true);
					} else {
						// Opening a category sets up the two-row list and scroll bar the same way
						// the equipment list does, then loads the first entry's description.
						listSize = ItemReader.getItems(slot).size();
						int halfSize = listSize / 2 > 0 ? listSize / 2 : 1;
						barLength = 140;
						barStep = barLength / halfSize;
						barPosition = 0;
						this.cursorRow = 0;
						scrollTop = 0;
						selectedRow = 0;
						// Restarts the delay before paintItemStats begins scrolling the
						// description for the new entry.
						descriptionTimer = 0;
						stage = 2;
						switch (this.slot) {
						case 5:
							TextPainter.setText(
									ItemInfo.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16),
									COLOR_PLAIN, 122, 114, 112, 72, 4);
							break;
						default:
							TextPainter.setText(
									ItemData.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16),
									COLOR_PLAIN, 76, 186, 168, 32);
							break;
						}
					}
				} else if (keyCode == GameConfig.keySoftRight) {
					stage = 0;
				}
				break;
			case 2:
				// Cursor and thumb movement match the equipment list in handleEquipKey. Each move
				// also resets the description delay and loads the description of the newly
				// selected entry.
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					if (cursorRow > 0) {
						cursorRow--;
					} else if (scrollTop > 0) {
						scrollTop--;
					}
					selectedRow = cursorRow + scrollTop;
					if (selectedRow == 0) {
						barPosition = 0;
					} else {
						barPosition = (barLength - barStep) / (listSize - 1) * selectedRow;
					}
					descriptionTimer = 0;
					switch (slot) {
					case 5:
						TextPainter.setText(
								ItemInfo.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16),
								COLOR_PLAIN, 122, 114, 112, 72, 4);
						break;
					default:
						TextPainter.setText(
								ItemData.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16),
								COLOR_PLAIN, 76, 186, 168, 32);
						break;
					}
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					if (this.cursorRow < 1) {
						if (this.cursorRow < listSize - 1) {
							this.cursorRow++;
						}
					} else if (scrollTop < listSize - 2) {
						scrollTop++;
					}
					selectedRow = this.cursorRow + scrollTop;
					barPosition = selectedRow == listSize - 1
							? barLength - barStep
							: (barLength - barStep) / (listSize - 1) * selectedRow;
					descriptionTimer = 0;
					switch (this.slot) {
					case 5:
						TextPainter.setText(
								ItemInfo.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16),
								COLOR_PLAIN, 122, 114, 112, 72, 4);
						break;
					default:
						TextPainter.setText(
								ItemData.getDescription(ItemReader.getEntry(slot, selectedRow) >>> 16),
								COLOR_PLAIN, 76, 186, 168, 32);
						break;
					}
				} else if (keyCode == 53 || keyCode == GameConfig.keyFire
						|| keyCode == GameConfig.keySoftLeft) {
					// subIndex picks the button labels: equipment offers equip or drop, and
					// consumables offer use or drop.
					stage = 3;
					switch (this.slot) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						subIndex = 0;
						break;
					case 5:
						subIndex = 1;
						break;
					default:
						break;
					}
				} else if (keyCode == GameConfig.keySoftRight) {
					// Returning to category choice resets the list cursor and target member but
					// keeps slot.
					stage = 1;
					resetScroll();
				}
				break;
			case 3:
				// In stage 3, choice 0 is use or equip and choice 1 is drop; up and down clamp
				// between them.
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					if (choice > 0) {
						choice--;
					}
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					if (choice < 1) {
						choice++;
					}
				} else if (keyCode == GameConfig.keyFire || keyCode == 53
						|| keyCode == GameConfig.keySoftLeft) {
					switch (choice) {
					case 0:
						switch (this.slot) {
						case 5:
							// A consumable whose type is below 1 is a special item. It can be
							// neither used nor dropped, so the list stays open with a message.
							byte itemType = ItemInfo.getType(ItemReader.getEntry(slot, selectedRow) >>> 16);
							if (itemType < 1) {
								GameState.messageBox.setText(" 特殊物品不能使用 ");
								GameState.messageBox.setVisible(true);
								stage = 2;
								return;
							}
							break;
						default:
							break;
						}
						// For choice 0, stage 4 becomes target selection; for equipment,
						// confirming there calls equipItem for the chosen member.
						stage = 4;
						break;
					case 1:
						switch (this.slot) {
						case 5:
							byte itemType = ItemInfo.getType(ItemReader.getEntry(slot, selectedRow) >>> 16);
							if (itemType < 1) {
								GameState.messageBox.setText(" 特殊物品不能丢弃 ");
								GameState.messageBox.setVisible(true);
								stage = 2;
								return;
							}
							break;
						default:
							break;
						}
						stage = 4;
						dropCount = 1;
						// The low 16 bits of an entry hold the stack count, which caps the drop
						// counter. An entry for item 3 with 5 copies is (3 << 16) | 5, so the id
						// is 3 and maxDropCount is 5.
						maxDropCount = ItemReader.getEntry(slot, selectedRow) & 0xffff;
						break;
					default:
						break;
					}
				} else if (keyCode == GameConfig.keySoftRight) {
					stage = 2;
					showItemName();
				}
				break;
			case 4:
				switch (choice) {
				case 0:
					if (keyCode == GameConfig.keyLeft || keyCode == 52) {
						// Target selection reuses the member wrap of the status panel and the
						// outward arrow nudge.
						partyIndex = (--partyIndex > -1) ? partyIndex
								: (byte) (party.length - 1);
						arrowOffset = 2;
					} else if (keyCode == GameConfig.keyRight || keyCode == 54) {
						partyIndex = (++partyIndex < party.length) ? partyIndex
								: 0;
						arrowOffset = 2;
					} else if (keyCode == GameConfig.keyFire || keyCode == 53
							|| keyCode == GameConfig.keySoftLeft) {
						// Confirm applies the item to party[partyIndex]: consumables go through
						// useItem and equipment through equipItem.
						switch (this.slot) {
						case 5:
							useItem(selectedRow);
							break;
						default:
							equipItem(slot, selectedRow);
							break;
						}
					} else if (keyCode == GameConfig.keySoftRight) {
						stage = 2;
						resetChoice();
					}
					break;
				case 1:
					if (keyCode == GameConfig.keyLeft || keyCode == 52) {
						// The drop counter wraps between 1 and maxDropCount: left from 1 jumps to
						// the full stack, and right from the full stack returns to 1. With 5
						// copies, pressing left at 1 gives 5.
						if (dropCount > 1) {
							dropCount--;
						} else {
							dropCount = maxDropCount;
						}
					} else if (keyCode == GameConfig.keyRight || keyCode == 54) {
						if (dropCount < maxDropCount) {
							dropCount++;
						} else {
							dropCount = 1;
						}
					} else if (keyCode == GameConfig.keyFire || keyCode == 53
							|| keyCode == GameConfig.keySoftLeft) {
						// Confirming the count only opens the yes/no dialog; nothing is removed
						// until stage 5.
						stage = 5;
					} else if (keyCode == GameConfig.keySoftRight) {
						stage = 2;
						resetChoice();
					}
					break;
				default:
					break;
				}
				break;
			case 5:
				// In stage 5, dropChoice 0 is yes and 1 is back. Every exit returns to stage 2
				// through restartDrop.
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					if (dropChoice > 0) {
						dropChoice--;
					}
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					if (dropChoice < 1) {
						dropChoice++;
					}
				} else if (keyCode == GameConfig.keyFire || keyCode == 53
						|| keyCode == GameConfig.keySoftLeft) {
					switch (dropChoice) {
					case 0:
						// Removes dropCount copies of the selected entry. restartDrop then sets
						// the count back to 1 and refreshes listSize and the description, because
						// the entry may now be gone; an emptied category goes back to stage 1.
						ItemReader.removeItem(slot, selectedRow, dropCount);
						GameState.messageBox.setText("丢弃成功");
						GameState.messageBox.setVisible(true);
						stage = 2;
						restartDrop();
						break;
					case 1:
						stage = 2;
						restartDrop();
						break;
					default:
						break;
					}
				} else if (keyCode == GameConfig.keySoftRight) {
					stage = 2;
					restartDrop();
				}
				break;
			default:
				break;
        }
    }

    // ============== 技能面板 ==============

    private void resetSkillPanel() {
        // The skill panel reset also reloads the 2x2 skill grid for member 0, because partyIndex
        // is set to 0 here first.
        arrowOffset = 0;
        stage = 0;
        partyIndex = 0;
        skillRow = 0;
        skillCol = 0;
        skillIndex = 0;
        pointAction = 0;
        loadSkills();
    }

    /**
     * 读取当前角色的技能编号与等级
     */
	private void loadSkills() {
		// Slots 2 to 5 of the member's skill arrays fill the grid row by row: 2 and 3 on the top
		// row, 4 and 5 on the bottom. The upgrade in handleSkillKey writes back to
		// skillLevels[skillIndex + 2], which matches this layout.
		skillIds[0][0] = party[partyIndex].skills[2];
		skillIds[0][1] = party[partyIndex].skills[3];
		skillIds[1][0] = party[partyIndex].skills[4];
		skillIds[1][1] = party[partyIndex].skills[5];
		skillLevel[0][0] = party[partyIndex].skillLevels[2];
		skillLevel[0][1] = party[partyIndex].skillLevels[3];
		skillLevel[1][0] = party[partyIndex].skillLevels[4];
		skillLevel[1][1] = party[partyIndex].skillLevels[5];		
	}

	private void paintSkillPanel(Graphics g) {
		// The icons and boxes are always drawn; the stage adds the member arrows, the selected
		// skill's details or the point dialog on top.
		paintSkillBase(g);
		switch (stage) {
		case 0:
			break;
		case 1:
			paintPortraitArrows(g, 85, 48, arrowOffset);
			break;
		case 2:
			paintSkillDetail(g);
			break;
		case 3:
			paintPointDialog(g, 105, 79, 110, 82);
			break;
		default:
			return;
		}
		Drawing.drawOkHint(g, 75, 219, 245, 219); 
		Drawing.drawBackHint(g, 75, 219, 245, 219); 
	}

    /**
     * Stage 0 browses tabs, stage 1 picks a member, stage 2 moves the cursor over the 2x2 skill
     * grid, and stage 3 is the add-point dialog.
     */
    private void handleSkillKey(int keyCode) {
    	if (GameState.messageBox.visible) {
			GameState.messageBox.setVisible(false);
			return;
		}
        switch (stage) {
			case 0:
				if (keyCode == GameConfig.keyLeft || keyCode == 52) {
					previousTab();
				} else if (keyCode == GameConfig.keyRight || keyCode == 54) {
					nextTab();
				} else if (keyCode == GameConfig.keyDown || keyCode == 56
						|| keyCode == GameConfig.keyFire || keyCode == 53
						|| keyCode == GameConfig.keySoftLeft) {
					stage = 1;
				}
				break;
			case 1:
				if (keyCode == GameConfig.keyLeft || keyCode == 52) {
					partyIndex = (--partyIndex > -1) ? partyIndex : (byte) (party.length - 1);
					// The grid holds a copy of one member's skills, so it is reloaded on every
					// member switch to match the new partyIndex.
					loadSkills();
					arrowOffset = 2;
				} else if (keyCode == GameConfig.keyRight || keyCode == 54) {
					partyIndex = (++partyIndex < party.length) ? partyIndex : 0;
					loadSkills();
					arrowOffset = 2;
				} else if (keyCode == GameConfig.keyFire || keyCode == 53
						|| keyCode == GameConfig.keySoftLeft) {
					stage = 2;
				} else if (keyCode == GameConfig.keySoftRight) {
					stage = 0;
				}
				break;
			case 2:
				if (keyCode == GameConfig.keyLeft || keyCode == 52) {
					// Grid movement clamps at the edges instead of wrapping.
					skillCol = (skillCol > 0) ? --skillCol : skillCol;
					// skillIndex is the row-major position in the 2x2 grid: row*2 + col. For
					// example, row 1 and column 0 give 2. paintSkillCursor uses it to place the frame.
					skillIndex = (byte) (skillRow * skillIds[skillRow].length + skillCol);
					Drawing.resetTicker();
				} else if (keyCode == GameConfig.keyRight || keyCode == 54) {
					skillCol = (skillCol < skillIds[0].length - 1) ? ++skillCol : skillCol;
					skillIndex = (byte) (skillRow * skillIds[skillRow].length + skillCol);
					Drawing.resetTicker();
				} else if (keyCode == GameConfig.keyUp || keyCode == 50) {
					skillRow = (skillRow > 0) ? --skillRow : skillRow;
					skillIndex = (byte) (skillRow * skillIds[skillRow].length + skillCol);
					Drawing.resetTicker();
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					skillRow = (skillRow < skillIds.length - 1) ? ++skillRow : skillRow;
					skillIndex = (byte) (skillRow * skillIds[skillRow].length + skillCol);
					Drawing.resetTicker();
				} else if (keyCode == GameConfig.keyFire || keyCode == 53
						|| keyCode == GameConfig.keySoftLeft) {
					// Confirm on any skill opens the add-point dialog; its checks run only when 加点
					// is chosen.
					stage = 3;
				} else if (keyCode == GameConfig.keySoftRight) {
					stage = 1;
				}
				break;
			case 3:
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					// pointAction 0 adds a point and 1 cancels; movement clamps between them.
					pointAction = (pointAction > 0) ? --pointAction : pointAction;
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					pointAction = (pointAction < 1) ? ++pointAction : pointAction;
				} else if (keyCode == GameConfig.keyFire || keyCode == 53
						|| keyCode == GameConfig.keySoftLeft) {
					switch (pointAction) {
					case 0:
						stage = 2;
						// Three checks run in order, each with its own message: the member's level
						// against the skill's required level, then the cap of 10 levels, then the
						// remaining skill points. A point is spent only when all three pass.
						if (party[partyIndex].level < SkillData.getRequiredLevel(skillIds[skillRow][skillCol])) {
							GameState.messageBox.setText(" 等级不够 ");
						} else if (skillLevel[skillRow][skillCol] >= 10) {
							GameState.messageBox.setText(" 已达到最高等级 ");
						} else if (party[partyIndex].skillPoints <= 0) {
							GameState.messageBox.setText(" 没有技能点数 ");
						} else {
							party[partyIndex].skillPoints--;
							// skillIndex + 2 maps the grid back to the member's arrays; for
							// example, grid position 3 (row 1, column 1) is skillLevels[5].
							// loadSkills then refreshes the grid copy so that the new level shows.
							party[partyIndex].skillLevels[skillIndex + 2]++;
							GameState.messageBox.setText(" 加点成功 ");
							loadSkills();
						}
						// The message box appears for every outcome, so the next key press on this
						// panel only dismisses it.
						GameState.messageBox.setVisible(true);
						break;
					case 1:
						stage = 2;
						break;
					default:
						break;
					}
					// Whatever was chosen, the dialog reopens on 加点 the next time.
					pointAction = 0;
				} else if (keyCode == GameConfig.keySoftRight) {
					// Soft-right in the dialog goes back past the grid to member choice and resets
					// the grid cursor to the top-left skill.
					stage = 1;
					skillRow = 0;
					skillCol = 0;
					skillIndex = 0;
					pointAction = 0;
				}
				break;
			default:
				break;
        }
    }

    // ============== 任务面板 ==============

    private void resetTaskPanel() {
        // The quest panel reset leaves partyIndex alone, because the quest list does not depend on
        // the member.
        stage = 0;
        cursorRow = 0;
        scrollTop = 0;
        selectedRow = 0;
        listSize = 0;
    }

    private void paintTaskList(Graphics g) {
    	// Two quest rows and a description box are always drawn. Only stage 1 highlights a row,
    	// shows the scroll bar and paints the description that TextPainter holds.
    	for (int i = 0; i < 2; i++) {
			Drawing.drawBox(g, 85, 48 + i * 32, 150, 26);
    	}
        Drawing.drawBox(g, 85, 112, 150, 90);
        switch(stage) {
			case 0:
				paintTaskRows(g, 85, 48, 150, 26, 6, false);
				Drawing.drawOkHint(g, 75, 219, 245, 219); 
				break;
			case 1:
				paintTaskRows(g, 85, 48, 150, 26, 6, true);
				TextPainter.paint(g);
				break;
			default:
				return;
        }
		Drawing.drawBackHint(g, 75, 219, 245, 219); 
    }

    /**
     * Stage 0 browses tabs and opens the quest list; stage 1 scrolls it. The list opens only when
     * ItemReader reports at least one quest, and each cursor move rebuilds the description text.
     */
    private void handleTaskKey(int keyCode) {
        switch (stage) {
            case STAGE_MAIN:
				if (keyCode != GameConfig.keyLeft && keyCode != 52) {
					if (keyCode != GameConfig.keyRight && keyCode != 54) {
						if (keyCode != GameConfig.keyDown && keyCode != 56
								&& keyCode != GameConfig.keyFire && keyCode != 53
								&& keyCode != GameConfig.keySoftLeft) {
							return;
						}
						// Same two-row list and scroll bar setup as the item lists, sized to the
						// quest count.
						listSize = ItemReader.getTasks().size();
						int halfSize = listSize / 2 > 0 ? listSize / 2 : 1;
						barLength = 140;
						barStep = barLength / halfSize;
						barPosition = 0;
						cursorRow = 0;
						scrollTop = 0;
						selectedRow = 0;
						// With no quests the stage stays 0, so the list is never entered.
						if (listSize > 0) {
							stage = 1;
							// The name, description, related items and reward are joined into one
							// string for TextPainter, laid out in the box below the list.
							TextPainter.setText(
									TaskData.getName(ItemReader.getTask(selectedRow)) + ":\n"
											+ TaskData.getDescription(ItemReader.getTask(selectedRow)) + "\n相关道具:"
											+ TaskData.getRelatedItems(ItemReader.getTask(selectedRow)) + "\n任务奖励:"
											+ TaskData.getReward(ItemReader.getTask(selectedRow)),
									COLOR_PLAIN, 88, 115, 144, 84, 2);
						}
					} else {
						nextTab();
					}
				} else {
					previousTab();
				}
				break;
			case STAGE_SUB:
				// Same cursor and thumb arithmetic as the item lists, with the description rebuilt
				// for the new selectedRow.
				if (keyCode == GameConfig.keyUp || keyCode == 50) {
					if (cursorRow > 0) {
						cursorRow--;
					} else if (scrollTop > 0) {
						scrollTop--;
					}
					selectedRow = cursorRow + scrollTop;
					barPosition = selectedRow == 0 ? 0
							: (barLength - barStep) / (listSize - 1) * selectedRow;
					TextPainter.setText(
							TaskData.getName(ItemReader.getTask(selectedRow)) + ":\n"
									+ TaskData.getDescription(ItemReader.getTask(selectedRow)) + "\n相关道具:"
									+ TaskData.getRelatedItems(ItemReader.getTask(selectedRow)) + "\n任务奖励:"
									+ TaskData.getReward(ItemReader.getTask(selectedRow)),
							COLOR_PLAIN, 88, 115, 144, 84, 2);
				} else if (keyCode == GameConfig.keyDown || keyCode == 56) {
					if (this.cursorRow < 1) {
						if (this.cursorRow < listSize - 1) {
							this.cursorRow++;
						}
					} else if (scrollTop < listSize - 2) {
						scrollTop++;
					}
					selectedRow = this.cursorRow + scrollTop;
					barPosition = selectedRow == listSize - 1
							? barLength - barStep
							: (barLength - barStep) / (listSize - 1) * selectedRow;
					TextPainter.setText(
							TaskData.getName(ItemReader.getTask(selectedRow)) + ":\n"
									+ TaskData.getDescription(ItemReader.getTask(selectedRow)) + "\n相关道具:"
									+ TaskData.getRelatedItems(ItemReader.getTask(selectedRow)) + "\n任务奖励:"
									+ TaskData.getReward(ItemReader.getTask(selectedRow)),
							COLOR_PLAIN, 88, 115, 144, 84, 2);
				} else if (keyCode != GameConfig.keyFire && keyCode != 53
						&& keyCode != GameConfig.keySoftLeft) {
					if (keyCode == GameConfig.keySoftRight) {
						stage = 0;
					}
				}
				break;
			default:
				break;
        }
    }

    // ============== 设置面板 ==============

    private void resetSettingsPanel() {
        // The settings reset re-reads the real sound setting, so a toggle that was never confirmed
        // is discarded.
        stage = 0;
        menuIndex = 0;
        shakeOffset = 0;
        soundEnabled = Settings.soundOn;
    }

    private void paintSettings(Graphics g) {
        // Two option boxes, sound and return to main menu, with the selected one in red. Stage 1
        // draws nothing more; stage 2 adds a dialog for the selected option.
        Drawing.drawBox(g, 100, 68, 120, 40);
        Drawing.drawBox(g, 100, 128, 120, 40);
        Drawing.drawBackHint(g, 75, 219, 245, 219); 
        Drawing.drawOkHint(g, 75, 219, 75, 219); 
    	switch (menuIndex) {
			case 0:
				Drawing.drawCenteredText(g, menuLabels[0], 0xFF0000, 100, 68, 120, 40);
				Drawing.drawCenteredText(g, menuLabels[1], 0xFFFFFF, 100, 128, 120, 40);
				break;
			case 1:
				Drawing.drawCenteredText(g, menuLabels[0], 0xFFFFFF, 100, 68, 120, 40);
				Drawing.drawCenteredText(g, menuLabels[1], 0xFF0000, 100, 128, 120, 40);
				break;
			default:
				break;
        }
    	switch(stage) {
			case 1:
				return;
			case 2:
				switch (menuIndex) {
					case 0:
						Drawing.drawWindow(g, 100, 60, 120, 120);
						Drawing.drawCenteredText(g, menuLabels[0], 0xFF0000, 100, 60, 120, 40);
						// The arrows move 10 pixels outward for 5 frames and back for 5:
						// Clock.frame % 10 above 4 gives an offset of 10.
						shakeOffset = (byte) (Clock.frame % 10 > 4 ? 10 : 0);
						// Anchor 24 is TOP|RIGHT, so the left arrow ends at x = 140 - offset. The
						// right arrow is mirrored by transform 2 and anchored at its top-left
						// corner at 180 + offset.
						g.drawImage(ImageLoader.arrow, 140 - shakeOffset, 113, 24);
						g.drawRegion(ImageLoader.arrow, 0, 0,
								ImageLoader.arrow.getWidth(),
								ImageLoader.arrow.getHeight(), 2,
								180 + shakeOffset, 113, 0);
						g.drawString(soundEnabled ? menuLabels[3] : menuLabels[2], 160, 110, 17);
						break;
					case 1:
						Drawing.drawWindow(g, 100, 60, 120, 120);
						Drawing.drawCenteredText(g, menuLabels[4], 0xFF0000, 100, 60, 120, 40);
						g.drawString(menuLabels[5], 160, 110, 17);
						break;
					default:
						return;
				}
				// The dialog's hints sit at its own bottom edge, not at the window's.
				Drawing.drawOkHint(g, 102, 178, 218, 178);
				Drawing.drawBackHint(g, 102, 178, 218, 178);
				break;
			default:
				break;
        }
    }

    /**
     * Stage 0 browses tabs, stage 1 picks an option and stage 2 is the option's dialog. In the
     * sound dialog left/right flip only the local soundEnabled. Confirm copies it into
     * Settings.soundOn and starts or stops sound to match, and soft-right closes the dialog
     * without applying it.
     */
    private void handleSettingsKey(int keyCode) {
        switch (stage) {
            case STAGE_MAIN:
				if (keyCode != GameConfig.keyLeft && keyCode != 52) {
					if (keyCode != GameConfig.keyRight && keyCode != 54) {
						if (keyCode != GameConfig.keyDown && keyCode != 56
								&& keyCode != GameConfig.keyFire && keyCode != 53
								&& keyCode != GameConfig.keySoftLeft) {
							return;
						}
						stage = 1;
					} else {
						nextTab();
					}
				} else {
					previousTab();
				}
				break;
			case STAGE_SUB:
				if (keyCode == 50 || keyCode == GameConfig.keyUp) {
					// With two options, up and down both wrap between 0 and 1.
					menuIndex = (--menuIndex < 0) ? 1 : menuIndex;
				} else if (keyCode == 56 || keyCode == GameConfig.keyDown) {
					menuIndex = (++menuIndex < 2) ? menuIndex : 0;
				} else if (keyCode == 53 || keyCode == GameConfig.keyFire
						|| keyCode == GameConfig.keySoftLeft) {
					stage = 2;
				} else if (keyCode == GameConfig.keySoftRight) {
					stage = 0;
				}
				break;
			case 2:
				switch (menuIndex) {
					case 0:
						if (keyCode == GameConfig.keyLeft || keyCode == GameConfig.keyRight
								|| keyCode == 52 || keyCode == 54) {
							soundEnabled = !soundEnabled;
						} else if (keyCode == GameConfig.keySoftRight) {
							stage = 1;
						} else if (keyCode == GameConfig.keySoftLeft || keyCode == 53
								|| keyCode == GameConfig.keyFire) {
							Settings.soundOn = soundEnabled;
							if (Settings.soundOn) {
								Settings.startSound();
							} else {
								Settings.stopSound();
							}
						}
						break;
					case 1:
						if (keyCode == GameConfig.keySoftRight) {
							stage = 1;
						} else if (keyCode == GameConfig.keySoftLeft || keyCode == 53
								|| keyCode == GameConfig.keyFire) {
							// Returning to the main menu resets ProgressReader and ItemReader
							// before switching the screen through Clock.
							ProgressReader.reset();
							ItemReader.reset();
							Clock.getInstance().changeScreen((byte) 0, 0, -1);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
        }
    }

    // ============== 通用绘制 ==============

    /**
     * 顶部页签, 只显示当前页签的高亮部分
     */
    private void paintHeader(Graphics g) {
    	// The full tab bar is drawn first, then the highlight image is clipped to the cell of the
    	// current tab. The highlight is split into six equal cells: at 180 pixels wide each cell
    	// is 30, so tab 2 shows x 136 to 165. resetClip then restores the clip for later drawing.
    	g.drawImage(ImageLoader.tabBar, 76, 26, 20);
		g.setClip(76 + ImageLoader.tabHighlight.getWidth() / 6 * tabIndex,
				26, ImageLoader.tabHighlight.getWidth() / 6,
				ImageLoader.tabHighlight.getHeight());
		g.drawImage(ImageLoader.tabHighlight, 76, 26, 20);
		Overlay.resetClip(g);
    }

    private void paintCharacterIcon(Graphics g, byte index) {
    	// The portrait array is indexed by party position.
    	g.drawImage(ImageLoader.portraits[index], 85, 48, 0);
    }

    private void paintStatRows(Graphics g, int px, int py, int h2) {
		Drawing.drawBox(g, px, py, 90, 70);
		// Three rows split h2 into thirds. Each icon is anchored BOTTOM|LEFT (36) at the end of
		// its third and raised by half the spare height to centre it. With h2 73 each third is 24,
		// so a 16-pixel icon in row 1 has its bottom at py + 24 - 4 = py + 20. The numbers use the
		// same y, placed after the icon plus 4 pixels.
		g.drawImage(ImageLoader.statIcons[0], px + 8, py + h2 / 3 * 1 - (h2 / 3 - ImageLoader.statIcons[0].getHeight()) / 2, 36);
		Drawing.drawNumber(g, ImageLoader.digits, party[partyIndex].level,
				px + 8 + 4 + ImageLoader.statIcons[0].getWidth(), py + h2 / 3 - (h2 / 3 - ImageLoader.statIcons[0].getHeight()) / 2);
		g.drawImage(ImageLoader.statIcons[1], px + 8,
				py + h2 / 3 * 2 - (h2 / 3 - ImageLoader.statIcons[0].getHeight()) / 2, 36);
		// HP and MP are capped at 99999 before drawing and kept in the public displayed* fields.
		displayedHp = party[partyIndex].hp > 99999 ? 99999 : party[partyIndex].hp;
		displayedMaxHp = party[partyIndex].maxHp > 99999 ? 99999 : party[partyIndex].maxHp;
		Drawing.drawFraction(g, ImageLoader.digits, displayedHp, displayedMaxHp,
				px + 8 + 4 + ImageLoader.statIcons[0].getWidth(), py + h2 / 3 * 2 - (h2 / 3 - ImageLoader.statIcons[0].getHeight()) / 2);
		g.drawImage(ImageLoader.statIcons[2], px + 8,
				py + h2 / 3 * 3 - (h2 / 3 - ImageLoader.statIcons[0].getHeight()) / 2, 36);
		displayedMp = party[partyIndex].mp > 99999 ? 99999 : party[partyIndex].mp;
		displayedMaxMp = party[partyIndex].maxMp <= 99999 ? party[partyIndex].maxMp : 99999;
		Drawing.drawFraction(g, ImageLoader.digits, displayedMp, displayedMaxMp,
				px + 8 + 4 + ImageLoader.statIcons[0].getWidth(), py + h2 / 3 * 3 - (h2 / 3 - ImageLoader.statIcons[0].getHeight()) / 2);
    }

    private void paintBattleStats(Graphics g, int px, int py, int h2, int h3) {
		// Same thirds layout as paintStatRows, with h3 as the box height. Row 1 holds experience
		// over the next-level amount; rows 2 and 3 have two columns, the second starting h2 / 2
		// pixels in.
		Drawing.drawBox(g, px, py, h2, h3);
		g.drawImage(ImageLoader.statIcons[3], px + 8, py + h3 / 3 * 1 - (h3 / 3 - ImageLoader.statIcons[3].getHeight()) / 2, 36);
		Drawing.drawFraction(g, ImageLoader.digits, party[partyIndex].exp, party[partyIndex].nextExp,
				px + 8 + 8 + ImageLoader.statIcons[3].getWidth(), py + h3 / 3 * 1 - (h3 / 3 - ImageLoader.statIcons[3].getHeight()) / 2);
		g.drawImage(ImageLoader.statIcons[4], px + 8, py + h3 / 3 * 2 - (h3 / 3 - ImageLoader.statIcons[4].getHeight()) / 2, 36);		
		Drawing.drawNumber(g, ImageLoader.digits, party[partyIndex].attack,
				px + 8 + 8 + ImageLoader.statIcons[3].getWidth(), py + h3 / 3 * 2 - (h3 / 3 - ImageLoader.statIcons[4].getHeight()) / 2);
		g.drawImage(ImageLoader.statIcons[6], px + 8 + h2 / 2, py + h3 / 3 * 2 - (h3 / 3 - ImageLoader.statIcons[6].getHeight()) / 2, 36);		
		Drawing.drawNumber(g, ImageLoader.digits, party[partyIndex].defense,
				px + 8 + 8 + h2 / 2 + ImageLoader.statIcons[3].getWidth(), py + h3 / 3 * 2 - (h3 / 3 - ImageLoader.statIcons[3].getHeight()) / 2);
		g.drawImage(ImageLoader.statIcons[5], px + 8, py + h3 / 3 * 3 - (h3 / 3 - ImageLoader.statIcons[0].getHeight()) / 2, 36);		
		Drawing.drawNumber(g, ImageLoader.digits, party[partyIndex].hit,
				px + 8 + 8 + ImageLoader.statIcons[3].getWidth(), py + h3 / 3 * 3 - (h3 / 3 - ImageLoader.statIcons[4].getHeight()) / 2);
		g.drawImage(ImageLoader.statIcons[7], px + 8 + h2 / 2, py + h3 / 3 * 3 - (h3 / 3 - ImageLoader.statIcons[6].getHeight()) / 2, 36);		
		Drawing.drawNumber(g, ImageLoader.digits, party[partyIndex].evade,
				px + 8 + 8 + h2 / 2 + ImageLoader.statIcons[3].getWidth(), py + h3 / 3 * 3 - (h3 / 3 - ImageLoader.statIcons[3].getHeight()) / 2);
    }

    /**
     * 头像两侧的左右箭头
     */
    private void paintPortraitArrows(Graphics g, int iconX, int iconY, int offset) {
    	// Anchor 10 is VCENTER|RIGHT and anchor 6 is VCENTER|LEFT. The arrows sit 52 pixels apart
    	// around the portrait, and the offset pushes each one outward.
    	g.drawImage(ImageLoader.arrow, iconX - offset, iconY + 30, 10);
		// Transform 2 is the horizontal mirror, so one arrow image serves both sides.
		g.drawRegion(ImageLoader.arrow, 0, 0,
				ImageLoader.arrow.getWidth(),
				ImageLoader.arrow.getHeight(), 2, iconX + 52 + offset, iconY + 30, 6);
    }

    /**
     * Makes three passes over stage. The first draws the portrait and level box for stages 0 to 2.
     * The second draws the stage-specific slot rows, dialog or list. The third draws the member
     * arrows for stage 1, last so nothing covers them. Stage 3 shows the slot icon in place of the
     * portrait.
     */
    private void paintEquipStage(Graphics g) {
		switch (stage) {
			case 0:
			case 1:
			case 2:
				paintCharacterIcon(g, partyIndex);
				Drawing.drawIconValue(g, ImageLoader.statIcons[0], party[partyIndex].level,
						85, 124, 52, 22);
				Drawing.drawBox(g, 85, 149, 52, 41);
				break;
			default:
				break;
        }
        switch (stage) {
			case 0:
				paintSlotRows(g, 0, 140, 48, 95, 26, 3);
				break;
			case 1:
				paintSlotRows(g, 1, 140, 48, 95, 26, 3);
				paintSlotHighlight(g, 85, 149, 52, 41);
				break;
			case 2:
				paintSlotHighlight(g, 85, 149, 52, 41);
				paintSlotRows(g, 1, 140, 48, 95, 26, 3);
				// actionIndex 0 is the replace/unequip dialog with the confirmIndex button in red;
				// actionIndex 1 draws a single 装备 button.
				switch (actionIndex) {
					case 0:
						Drawing.drawWindow(g, 110, 74, 100, 91);
						Drawing.drawBox(g, 135, 87, 50, 26);
						Drawing.drawBox(g, 135, 126, 50, 26);
						switch (confirmIndex) {
						case 0:
							Drawing.drawCenteredText(g, "替换", 0xFF0000, 135, 87, 50, 26);
							Drawing.drawCenteredText(g, "卸下", 0xFFFFFF, 135, 126, 50, 26);
							break;
						case 1:
							Drawing.drawCenteredText(g, "替换", 0xFFFFFF, 135, 87, 50, 26);
							Drawing.drawCenteredText(g, "卸下", 0xFF0000, 135, 126, 50, 26);
							break;
						default:
							break;
                        }
						break;
					case 1:
						Drawing.drawWindow(g, 110, 95, 100, 50);
						Drawing.drawBox(g, 134, 107, 50, 26);
						Drawing.drawCenteredText(g, "装备", 0xFF0000, 134, 107, 50, 26);
						break;
					default:
						break;
                }
				break;
			case 3:
            	g.drawImage(ImageLoader.slotIcons[this.slot], 85, 48, 20);
            	paintEquipChoice(g);
				break;
			default:
				break;
        }
        switch (stage) {
			case 1:
				paintPortraitArrows(g, 85, 48, arrowOffset);
				break;
			default:
				break;
        }
    }

    /**
     * 五个装备槽及其装备名称
     */
    private void paintSlotRows(Graphics g, int state, int px, int py, int w, int h, int gap) {
        // Lists the five equipped items of the current member. State 0 draws every row white, and
        // state 1 paints the row at slot red. Empty slots (negative id) read 无. Row i sits at py +
        // (h + gap) * i, which puts rows 29 pixels apart with h 26 and gap 3.
        for (byte i = 0; i < 5; i++) {
            switch (state) {
				case 0:
					textColor = 0xFFFFFF;
					break;
				case 1:
					if (slot == i) {
						textColor = 0xFF0000;
					} else {
						textColor = 0xFFFFFF;
					}
					break;
				default:
					break;
            }
            byte itemId = party[partyIndex].equipment[i];
            Drawing.drawIconText(g, ImageLoader.slotIcons[i],
            		itemId > -1 ? ItemData.getName(itemId) : "无", textColor, px,
            		py + (h + gap) * i, w, h);
        }
    }

    private void paintSlotHighlight(Graphics g, int px, int py, int statWidth, int h) {
		// Shows the two stats that the item equipped in the current slot adds, including set
		// bonuses through getStatValue; an empty slot leaves only the box. The stat pairs per slot
		// follow getStatValue: 0 attack and hit, 1 attack and HP, 2 defense and HP, 3 defense and
		// MP, 4 MP and evade.
		Drawing.drawBox(g, px, py, statWidth, h);
		byte itemId = party[partyIndex].equipment[this.slot];
        if (itemId < 0) return;
        switch (slot) {
            case 0:
            	Drawing.drawTwoStats(g, ImageLoader.statIcons[4], getStatValue(partyIndex, slot, itemId, 1),
            			ImageLoader.statIcons[5], getStatValue(partyIndex, slot, itemId, 2), px, py, h);                
                break;
            case 1:
            	Drawing.drawTwoStats(g, ImageLoader.statIcons[4], getStatValue(partyIndex, slot, itemId, 1),
            			ImageLoader.statIcons[1], getStatValue(partyIndex, slot, itemId, 2), px, py, h);
                break;
            case 2:
            	Drawing.drawTwoStats(g, ImageLoader.statIcons[6], getStatValue(partyIndex, slot, itemId, 1), 
            			ImageLoader.statIcons[1], getStatValue(partyIndex, slot, itemId, 2), px, py, h);
                break;
            case 3:
            	Drawing.drawTwoStats(g, ImageLoader.statIcons[6], getStatValue(partyIndex, slot, itemId, 1),
            			ImageLoader.statIcons[2], getStatValue(partyIndex, slot, itemId, 2), px, py, h);
                break;
            case 4:
            	Drawing.drawTwoStats(g, ImageLoader.statIcons[2], getStatValue(partyIndex, slot, itemId, 1),
            			ImageLoader.statIcons[7], getStatValue(partyIndex, slot, itemId, 2), px, py, h);
                break;
            default:
                break;
        }
    }

    private void paintEquipChoice(Graphics g) {
		// Two-row list on top, with the stat comparison for the highlighted item below it.
		paintEquipList(g, 114, 48, 120, 26, 3);
		paintEquipPreviewBox(g, 114, 108, 120, 80);
	}

    /**
     * 可装备的物品列表与滚动条
     */
	private void paintEquipList(Graphics g, int x, int y, int w, int h, int gap) {
		// Only rows that map to an entry are drawn, so a one-item list leaves the second box
		// empty.
		for (int i = 0; i < 2; i++) {
			Drawing.drawBox(g, x, y + (h + gap) * i, w, h);
		}
		for (int i = 0; i < 2; i++) {
			if (i + scrollTop < listSize) {
				textColor = i + scrollTop == selectedRow ? 0xFF0000 : 0xFFFFFF;
				// Entries pack the item id in the high 16 bits and the count in the low 16 bits.
				Drawing.drawItemEntry(g, ItemData.getName(ItemReader.getEntry(slot, i + scrollTop) >>> 16), textColor, ImageLoader.digits,
						ItemReader.getEntry(slot, i + scrollTop) & 0xffff, x, y + (h + gap) * i, w, h);
			}
		}
		// The track runs from the list top to y 188 at x + w + 4. The 5-pixel thumb is barStep + 1
		// high and starts barPosition pixels below the track top; the key handlers set both
		// values.
		g.setColor(0xFFCC00);
		g.drawLine(x + w + 4, y, x + w + 4, 188); 
		g.setColor(0xCCE033); 
		g.fillRect(x + w + 4 - 2, y + barPosition, 5, barStep + 1); 
	}

	private void paintEquipPreviewBox(Graphics g, int px, int py, int statWidth, int h) {
		// The comparison is drawn only for the five equipment slots.
		switch (this.slot) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				paintEquipPreview(g, slot, ItemReader.getItem(slot, selectedRow).id, px, py, statWidth, h);
				break;
			default:
				break;
		}
	}

	/**
	 * 换上指定装备后的属性对比
	 */
	private void paintEquipPreview(Graphics g, byte slot, byte itemName, int px, int py, int statWidth, int h) {
		// Compares current stats with what they would be if the item were equipped. The item is
		// written into previewEquipment for the slot, and the Character.calc* methods recompute
		// from role, level, preview gear and the set check. The slot is then restored from
		// equipment, so between paints the preview array matches the real gear.
		Drawing.drawBox(g, px, py, statWidth, h);
		g.setColor(0xFFFFFF);
		g.setFont(Fonts.font);
		// Items bound to a member show that member's name at the top.
		if (ItemData.getOwner(itemName) > -1)
			g.drawString(ItemData.getOwnerName(ItemData.getOwner(itemName)), px + 8, py + 6, 20);
		switch (slot) {
			case 0:
				// valueTemp is read from the member before the preview write; newValue is computed
				// after it.
				valueTemp = party[partyIndex].attack;
				party[partyIndex].previewEquipment[0] = itemName;
				newValue = Character.calcAttack(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[4], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].hit;
				newValue = Character.calcHit(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[5], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3 * 2);
				break;
			case 1:
				valueTemp = party[partyIndex].attack;
				party[partyIndex].previewEquipment[1] = itemName;
				newValue = Character.calcAttack(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[4], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].maxHp;
				newValue = Character.calcMaxHp(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[1], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3 * 2);
				break;
			case 2:
				valueTemp = party[partyIndex].defense;
				party[partyIndex].previewEquipment[2] = itemName;
				newValue = Character.calcDefense(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[6], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].maxHp;
				newValue = Character.calcMaxHp(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[1], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3 * 2);
				break;
			case 3:
				valueTemp = party[partyIndex].defense;
				party[partyIndex].previewEquipment[3] = itemName;
				newValue = Character.calcDefense(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[6], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].maxMp;
				newValue = Character.calcMaxMp(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[2], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3 * 2);
				break;
			case 4:
				valueTemp = party[partyIndex].maxMp;
				party[partyIndex].previewEquipment[4] = itemName;
				newValue = Character.calcMaxMp(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[2], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].evade;
				newValue = Character.calcEvade(party[partyIndex].roleId, party[partyIndex].level,
						party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[7], ImageLoader.digits, valueTemp,
						newValue, px + 8, py + 26 + (h - 12) / 3 * 2);
				break;
			default:
				return;
		}
		// 恢复为实际装备
		party[partyIndex].previewEquipment[slot] = party[partyIndex].equipment[slot];
    }
    
	/**
	 * Draws two stacked boxes at the list row positions.
	 */
	private static void paintGrid(Graphics g, int x, int y, int w, int h, int gap) {
		for (int i = 0; i < 2; i++) {
			Drawing.drawBox(g, x, y + (h + gap) * i, w, h);
		}
	}

	private static void paintBox(Graphics g, int x, int y, int statWidth, int h) {
		Drawing.drawBox(g, x, y, statWidth, h);
	}

	/**
	 * Draws six category icons in a column, one every w + h pixels. With 20 and 3 they are 23
	 * pixels apart, the same spacing that paintCategoryChoices uses.
	 */
	private static void paintSideIcons(Graphics g, int px, int py, int w, int h) {
		for (int i = 0; i < 6; i++) {
			g.drawImage(ImageLoader.slotIcons[i], px, py + (h + w) * i, 20);
		}
	}

	/**
	 * The selected category's icon shifts 10 pixels right and gets a name box beside it, raised by
	 * h2 so the box lines up with the icon row. With the values used here row i is at py + 23 * i,
	 * so category 2 sits at y 94.
	 */
	private void paintCategoryChoices(Graphics g, int px, int py, int w, int h, int h2) {
		for (int i = 0; i < 6; i++) {
			if (slot == i) {
				g.drawImage(ImageLoader.slotIcons[i], px + 10, py + (h2 + h) * i, 20);
				Drawing.drawBox(g, px + 10 + w, py + (h2 + h) * i - h2, 72, 26);
				Drawing.drawCenteredText(g, categoryNames[i],
						0xFFFFFF, px + 10 + w, py + (h2 + h) * i - h2, 72, 26);
			} else {
				g.drawImage(ImageLoader.slotIcons[i], px, py + (h2 + h) * i, 20);
			}
		}
	}

	/**
	 * Draws the category icon, list and stats box for stages 2 and 3; the drop counter also draws
	 * them behind itself.
	 */
	private void paintDetailHeader(Graphics g) {
		paintIcon(g, 85, 48);
		paintGrid(g, 114, 48, 120, 26, 6);
		paintItemList(g, 114, 48, 120, 26, 6);
		paintItemStatsBox(g, 114, 108, 120, 80);
	}
	
	private void paintIcon(Graphics g, int px, int py) {
		g.drawImage(ImageLoader.slotIcons[this.slot], px, py, 20);
	}

	/**
	 * 当前种类的道具列表与滚动条
	 */
	private void paintItemList(Graphics g, int x, int y, int w, int h, int gap) {
		// Same row and thumb drawing as paintEquipList, but names and counts come from
		// ItemReader.getItem, and the name table depends on the category.
		for (int i = 0; i < 2; i++) {
			if (i + scrollTop < listSize) {
				textColor = i + scrollTop == selectedRow ? 0xFF0000 : 0xFFFFFF;

				switch (this.slot) {
					case 5:
						Drawing.drawItemEntry(g, ItemInfo.getName(ItemReader.getItem(slot, i + scrollTop).id),
							textColor, ImageLoader.digits, ItemReader.getItem(slot, i + scrollTop).count,
							x, y + (h + gap) * i, w, h);
						break;
					default:
						Drawing.drawItemEntry(g, ItemData.getName(ItemReader.getItem(slot, i + scrollTop).id),
							textColor, ImageLoader.digits, ItemReader.getItem(slot, i + scrollTop).count,
							x, y + (h + gap) * i, w, h);
						break;
				}
			}
		}
        g.setColor(0xFFCC00);
        g.drawLine(x + w + 4, y, x + w + 4, 188); 
        g.setColor(0xCCE033); 
        g.fillRect(x + w + 4 - 2, y + barPosition, 5, barStep + 1); 
	}

	private void paintItemStatsBox(Graphics g, int x, int y, int w, int h) {
		// An emptied category leaves the stats box blank instead of reading entry selectedRow.
		if (listSize > 0) 
			paintItemStats(g, slot, ItemReader.getItem(slot, selectedRow).id, x, y, w, h);
	}

	private void paintActionButtons(Graphics g) {
		Drawing.drawWindow(g, 110, 74, 100, 91);
		Drawing.drawBox(g, 135, 87, 50, 26);
		Drawing.drawBox(g, 135, 126, 50, 26);

		// The top button is 装备 for equipment and 使用 for consumables; the bottom is always 丢弃.
		// choice picks which one is red.
		switch (subIndex) {
			case 0:
				switch (this.choice) {
					case 0:
						Drawing.drawCenteredText(g, actionNames[1], 0xFF0000, 135, 87, 50, 26);
						Drawing.drawCenteredText(g, actionNames[2], 0xFFFFFF, 135, 126, 50, 26);
						break;
					case 1:
						Drawing.drawCenteredText(g, actionNames[1], 0xFFFFFF, 135, 87, 50, 26);
						Drawing.drawCenteredText(g, actionNames[2], 0xFF0000, 135, 126, 50, 26);
						break;
					default:
						break;
                }
				break;
			case 1:
				switch (this.choice) {
					case 0:
						Drawing.drawCenteredText(g, actionNames[0], 0xFF0000, 135, 87, 50, 26);
						Drawing.drawCenteredText(g, actionNames[2], 0xFFFFFF, 135, 126, 50, 26);
						break;
					case 1:
						Drawing.drawCenteredText(g, actionNames[0], 0xFFFFFF, 135, 87, 50, 26);
						Drawing.drawCenteredText(g, actionNames[2], 0xFF0000, 135, 126, 50, 26);
						break;
					default:
						break;
                }
				break;
			default:
				break;
        }
    }

    private void paintUseDialog(Graphics g) {
		paintUseChoices(g, 103, 122, 120, 70);
    }
    
    private void paintUseChoices(Graphics g, int x, int y, int w, int h) {
		// choice 0 shows the target member with arrows and a stats preview; choice 1 redraws the
		// list with the drop counter over it.
		switch (choice) {
			case 0:
				paintUseTarget(g, 134, 48);
				paintUsePreview(g, slot, ItemReader.getItem(slot, selectedRow).id, x, y, w, h);
				return;
			case 1:
				paintDetailHeader(g);
				paintCountBox(g, 114, 144, 92, 60);
				break;
			default:
				break;
	    }
    }

	private void paintTwoButtons(Graphics g, int x, int y, int w, int h) {
		Drawing.drawWindow(g, x, y, w, h);
        // The buttons are 46 wide and centred horizontally, one in each half of the window. With x
        // 117, w 86 and h 90, the top button is at (137, 84) and the bottom one at (137, 130).
        Drawing.drawBox(g, x + (w - 46) / 2, y + (h / 2 - 26) / 2, 46, 26);
        Drawing.drawBox(g, x + (w - 46) / 2, y + h - (h / 2 - 26) / 2 - 26, 46, 26);
        switch(dropChoice) {
			case 0:
				Drawing.drawCenteredText(g, " 确定 ", 0xFF0000, x + (w - 46) / 2, y + (h / 2 - 26) / 2, 46, 26);
				Drawing.drawCenteredText(g, " 返回 ", 0xFFFFFF, x + (w - 46) / 2, y + h - (h / 2 - 26) / 2 - 26, 46, 26);
				break;
			case 1:
				Drawing.drawCenteredText(g, " 确定 ", 0xFFFFFF, x + (w - 46) / 2, y + (h / 2 - 26) / 2, 46, 26);
				Drawing.drawCenteredText(g, " 返回 ", 0xFF0000, x + (w - 46) / 2, y + h - (h / 2 - 26) / 2 - 26, 46, 26);
		        break;
			default:
				break;
        }
	}

	private void paintCountBox(Graphics g, int x, int y, int w, int h) {
		// The title fills the top half and the count, between angle marks, fills the bottom half.
		Drawing.drawWindow(g, x, y, w, h);
        Drawing.drawCenteredText(g, "丢弃数量", 0xFF0000, x, y, w, h / 2);
        Drawing.drawCenteredText(g, ">" + dropCount + "<", 0xFFFFFF, x, y + h / 2, w, h / 2);
	}

	private void paintUseTarget(Graphics g, int nameX, int nameY) {
		// Portrait of the chosen target, with the same arrows as the status panel.
		g.drawImage(ImageLoader.portraits[partyIndex], nameX, nameY, 20);
		paintPortraitArrows(g, nameX, nameY, arrowOffset);
	}
	
	/**
	 * 对所选角色使用或装备后的属性对比
	 */
	private void paintUsePreview(Graphics g, byte slot, byte name, int px, int py, int statWidth, int h) {
		// Equipment categories compare stats through a temporary write to previewEquipment;
		// category 5 forecasts what a consumable will do instead.
		Drawing.drawBox(g, px, py, statWidth, h);
		switch (slot) {
			case 0:
				valueTemp = party[partyIndex].attack;
				// The stat preview for the chosen member uses the same temporary write and restore
				// of previewEquipment as paintEquipPreview. Each case restores its own slot
				// before returning.
				party[partyIndex].previewEquipment[0] = name;
				newValue = Character.calcAttack(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[4], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].hit;
				newValue = Character.calcHit(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[5], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				party[partyIndex].previewEquipment[0] = party[partyIndex].equipment[0];
				return;
			case 1:
				valueTemp = party[partyIndex].attack;
				party[partyIndex].previewEquipment[1] = name;
				newValue = Character.calcAttack(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[4], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].hp;
				newValue = Character.calcMaxHp(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[1], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				party[partyIndex].previewEquipment[1] = party[partyIndex].equipment[1];
				return;
			case 2:
				valueTemp = party[partyIndex].defense;
				party[partyIndex].previewEquipment[2] = name;
				newValue = Character.calcDefense(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[6], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].hp;
				newValue = Character.calcMaxHp(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[1], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				party[partyIndex].previewEquipment[2] = party[partyIndex].equipment[2];
				return;
			case 3:
				valueTemp = party[partyIndex].defense;
				party[partyIndex].previewEquipment[3] = name;
				newValue = Character.calcDefense(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[6], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].mp;
				newValue = Character.calcMaxMp(party[partyIndex].roleId, 
						party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[2], ImageLoader.digits, valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				party[partyIndex].previewEquipment[3] = party[partyIndex].equipment[3];
				return;
			case 4:
				valueTemp = party[partyIndex].mp;
				party[partyIndex].previewEquipment[4] = name;
				newValue = Character.calcMaxMp(party[partyIndex].roleId, 
						party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[2], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = party[partyIndex].evade;
				newValue = Character.calcEvade(party[partyIndex].roleId, party[partyIndex].level, party[partyIndex].previewEquipment, Character.checkSetBonus(party[partyIndex].previewEquipment));
				Drawing.drawStatChange(g, ImageLoader.statIcons[7], ImageLoader.digits,
						valueTemp, newValue, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				party[partyIndex].previewEquipment[4] = party[partyIndex].equipment[4];
				return;
			case 5:
				int levelGain = 0;
				int maxValue = 0;

				// Type 0 (special) shows nothing. Types 1, 2, 5 and 6 show the level gain when the
				// item has one, and otherwise the HP and MP after use. Any other type shows
				// nothing.
				switch(ItemInfo.getType(name)) {
					case 0: return;
					case 1:
					case 2: 
					case 5: 
                    case 6: 
						if ((levelGain = ItemInfo.getLevelGain(name)) > 0) {
							valueTemp = party[partyIndex].level;
							newValue = valueTemp + levelGain;
							
							Drawing.drawStatChange(g, ImageLoader.statIcons[0], ImageLoader.digits,
									valueTemp, newValue, px + 8,
									py + 26 + (h - 12) / 3);
						} else {
							valueTemp = party[partyIndex].hp;
							maxValue = party[partyIndex].maxHp;
							// HP after use is current HP plus a flat gain plus a percentage of the
							// maximum. With HP 250, max 300, a flat 50 and 10 percent: 250 + 50 +
							// 30 = 330, which the clamp below shows as 300.
							newValue = valueTemp + ItemInfo.getHpGain(name) + 
							maxValue * ItemInfo.getHpPercent(name) / 100;
							
							// A result above the maximum is shown as the maximum, or as 9999 when
							// the maximum reaches 9999. A result within the maximum is shown as it is.
							newValue = (newValue > maxValue) ? ( (maxValue < 9999) ? maxValue : 9999) : newValue;
							
							Drawing.drawStatChange(g, ImageLoader.statIcons[1], ImageLoader.digits,
									valueTemp, newValue, px + 8,
									py + 26 + (h - 12) / 3);
							
							valueTemp = party[partyIndex].mp;
							maxValue = party[partyIndex].maxMp;
							newValue = valueTemp + ItemInfo.getMpGain(name) + 
							maxValue * ItemInfo.getMpPercent(name) / 100;
							
							newValue = (newValue > maxValue) ? ( (maxValue < 9999) ? maxValue : 9999) : newValue;
							
							Drawing.drawStatChange(g, ImageLoader.statIcons[2], ImageLoader.digits,
									valueTemp, newValue, px + 8,
									py + 26 + (h - 12) / 3 * 2);
						}
						return;
					default:
						return;
            }
			default:
				break;
		}
	}
	
	/**
	 * 道具属性说明, 停留一段时间后滚动显示说明文字
	 */
	private void paintItemStats(Graphics g, byte slot, byte name, int px, int py, int statWidth, int h) {
		// For equipment categories this shows the item's owner and two base stats. After
		// DESCRIPTION_DELAY paints, the strip below is cleared and TextPainter scrolls the
		// description there. Category 5 only paints the description that TextPainter already
		// holds.
		Drawing.drawBox(g, px, py, statWidth, h);
		g.setColor(0xFFFFFF);
		g.setFont(Fonts.font);
		switch (slot) {
			case 0:
				if (ItemData.getOwner(name) > -1)
					g.drawString(ItemData.getOwnerName(ItemData.getOwner(name)), px + 8, py + 6, 20);
				// getBaseStat gives stats without set bonuses, unlike the box for the equipped
				// item.
				valueTemp = getBaseStat(slot, name, 1);
				Drawing.drawStat(g, ImageLoader.statIcons[4], valueTemp, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = getBaseStat(slot, name, 2);
				Drawing.drawStat(g, ImageLoader.statIcons[5], valueTemp, px + 8, 
						py + 26 + (h - 12) / 3 * 2);
				// descriptionTimer counts paints since the last selection change. Once it passes
				// 100 it drops back to DESCRIPTION_DELAY, which keeps it inside byte range (at
				// most 127) while the scrolling stays active.
				if (++descriptionTimer >= DESCRIPTION_DELAY) {
					if (descriptionTimer > 100) {
						descriptionTimer = DESCRIPTION_DELAY;
					}
					g.setColor(0x000000);
					// The clip and black fill confine the scrolled text to the 168x32 strip.
					g.setClip(76, 186, 168, 32);
					g.fillRect(76, 186, 168, 32);
					TextPainter.paintScrolled(g);
					return;
				}
				break;
			case 1:
				if (ItemData.getOwner(name) > -1)
					g.drawString(ItemData.getOwnerName(ItemData.getOwner(name)), px + 8, py + 6, 20);
				valueTemp = getBaseStat(slot, name, 1);
				Drawing.drawStat(g, ImageLoader.statIcons[4], valueTemp, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = getBaseStat(slot, name, 2);
				Drawing.drawStat(g, ImageLoader.statIcons[1], valueTemp, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				if (++descriptionTimer > DESCRIPTION_DELAY) {
					if (descriptionTimer > 100) {
						descriptionTimer = DESCRIPTION_DELAY;
					}
					g.setColor(0x000000);
					g.setClip(76, 186, 168, 32);
					g.fillRect(76, 186, 168, 32);
					TextPainter.paintScrolled(g);
					return;
				}
				break;
			case 2:
				if (ItemData.getOwner(name) > -1)
					g.drawString(ItemData.getOwnerName(ItemData.getOwner(name)), px + 8, py + 6, 20);
				valueTemp = getBaseStat(slot, name, 1);
				Drawing.drawStat(g, ImageLoader.statIcons[6], valueTemp, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = getBaseStat(slot, name, 2);
				Drawing.drawStat(g, ImageLoader.statIcons[1], valueTemp, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				if (++descriptionTimer > DESCRIPTION_DELAY) {
					if (descriptionTimer > 100) {
						descriptionTimer = DESCRIPTION_DELAY;
					}
					g.setColor(0x000000);
					g.setClip(76, 186, 168, 32);
					g.fillRect(76, 186, 168, 32);
					TextPainter.paintScrolled(g);
					return;
				}
				break;
			case 3:
				if (ItemData.getOwner(name) > -1)
					g.drawString(ItemData.getOwnerName(ItemData.getOwner(name)), px + 8, py + 6, 20);
				valueTemp = getBaseStat(slot, name, 1);
				Drawing.drawStat(g, ImageLoader.statIcons[6], valueTemp, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = getBaseStat(slot, name, 2);
				Drawing.drawStat(g, ImageLoader.statIcons[2], valueTemp, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				if (++descriptionTimer > DESCRIPTION_DELAY) {
					if (descriptionTimer > 100) {
						descriptionTimer = DESCRIPTION_DELAY;
					}
					g.setColor(0x000000);
					g.setClip(76, 186, 168, 32);
					g.fillRect(76, 186, 168, 32);
					TextPainter.paintScrolled(g);
					return;
				}
				break;
			case 4:
				if (ItemData.getOwner(name) > -1)
					g.drawString(ItemData.getOwnerName(ItemData.getOwner(name)), px + 8, py + 6, 20);
				valueTemp = getBaseStat(slot, name, 1);
				Drawing.drawStat(g, ImageLoader.statIcons[2], valueTemp, px + 8,
						py + 26 + (h - 12) / 3);
				valueTemp = getBaseStat(slot, name, 2);
				Drawing.drawStat(g, ImageLoader.statIcons[7], valueTemp, px + 8,
						py + 26 + (h - 12) / 3 * 2);
				if (++descriptionTimer > DESCRIPTION_DELAY) {
					if (descriptionTimer > 100) {
						descriptionTimer = DESCRIPTION_DELAY;
					}
					g.setColor(0x000000);
					g.setClip(76, 186, 168, 32);
					g.fillRect(76, 186, 168, 32);
					TextPainter.paintScrolled(g);
					return;
				}
				break;
			case 5: 
				// For consumables the text was set up for the 112x72 box at (122, 114) and is
				// painted without a delay.
				TextPainter.paint(g);
                break;
			default:
				break;
		}
	}
	
	private void paintSkillBase(Graphics g) {
		// Layout common to every skill stage: portrait, 2x2 icons, an info box and a description
		// box.
		paintCharacterIcon(g, partyIndex);
		paintSkillIcons(g, 152, 48, 6, 15); 
		paintBarBox(g, 85, 124, 150, 50);
		paintBarFrame(g, 85, 177, 150, 26);
	}

	/**
	 * 2x2 技能图标
	 */
	private void paintSkillIcons(Graphics g, int x, int y, int w, int h) {
		// All four icons are placed by the size of icon 0. The second column starts the icon width
		// plus h to the right, and the second row the icon height plus w lower; this call passes h
		// 15 and w 6.
		g.drawImage(ImageLoader.skillIcons[partyIndex][0], x, y, 20);
		g.drawImage(ImageLoader.skillIcons[partyIndex][1], x + ImageLoader.skillIcons[partyIndex][0].getWidth() + h, y, 20);
		g.drawImage(ImageLoader.skillIcons[partyIndex][2], x, y + ImageLoader.skillIcons[partyIndex][0].getHeight() + w, 20);
		g.drawImage(ImageLoader.skillIcons[partyIndex][3], x + ImageLoader.skillIcons[partyIndex][0].getWidth() + h, y + ImageLoader.skillIcons[partyIndex][0].getHeight() + w, 20);
	}

	private static void paintBarBox(Graphics g, int x, int y, int statWidth, int h) {
		Drawing.drawBox(g, x, y, statWidth, h);
	}

	private static void paintBarFrame(Graphics g, int x, int y, int statWidth, int h) {
		Drawing.drawBox(g, x, y, statWidth, h);
	}

	private void paintSkillDetail(Graphics g) {
		// Details for the skill at skillRow and skillCol: name and level, description, the
		// blinking cursor and the remaining points.
		paintSkillInfo(g, 85, 124, 50);
        paintSkillDescription(g, 85, 177, 150, 26); 
		paintSkillCursor(g, 152, 48, 6, 15); 
		paintSkillPoints(g, 130, 203, 60, 16);
	}

	private void paintSkillInfo(Graphics g, int x, int y, int h) {
		g.setColor(0xFFFFFF);
		g.setFont(Fonts.font);
		g.drawString(SkillData.getName(skillIds[skillRow][skillCol]),
				x + 6, y + (h / 2 - Fonts.height) / 2, 20);
		// Level 0 means the skill is not learned: the required level is shown, in red when the
		// member is below it. Otherwise the learned level is shown out of 10, the cap that
		// handleSkillKey enforces.
		switch (skillLevel[skillRow][skillCol]) {
			case 0:
				if (SkillData.getRequiredLevel(skillIds[skillRow][skillCol]) > party[partyIndex].level)
					g.setColor(0xFF0000);
				g.drawString("需要等级", x + 6,
						y + h - (h / 2 - Fonts.height) / 2, 68);
				Drawing.drawNumber(g, ImageLoader.digits, SkillData.getRequiredLevel(skillIds[skillRow][skillCol]),
						x + 6 + Fonts.height * 4 + 6,
						y + h - (h / 2 - Fonts.height) / 2);
				return;
			default:
				g.drawString("当前等级", x + 6,
						y + h - (h / 2 - Fonts.height) / 2, 68);
				Drawing.drawFraction(g, ImageLoader.digits, skillLevel[skillRow][skillCol], 10,
						x + 6 + Fonts.height * 4 + 6,
						y + h - (h / 2 - Fonts.height) / 2);
				return;
		}
	}

	private void paintSkillDescription(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFFFFF);
		TextPainter.drawWrappedText(g, SkillData.getDescription(skillIds[skillRow][skillCol]), 0xFFFFFF, x, y, w, h);
	}

	/**
	 * 选中技能的闪动边框
	 */
	private void paintSkillCursor(Graphics g, int x, int y, int w, int h) {
		// The frame blinks between the icon's bounds and a frame 4 pixels wider on each side:
		// Clock.frame % 8 above 3 selects the wide frame for four frames out of every eight.
		g.setColor(0x00FF00);
		byte tickMarg = 0;
		if (Clock.frame % 8 > 3) {
			tickMarg = 4;
		}
		// skillIndex picks the grid cell, using the same offsets as paintSkillIcons.
		switch (skillIndex) {
			case 0:
				g.drawRect(x - tickMarg, y - tickMarg, ImageLoader.skillIcons[partyIndex][0].getWidth() - 1 + 2 * tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getHeight() - 1 + 2 * tickMarg);
				break;
			case 1:
				g.drawRect(x + ImageLoader.skillIcons[partyIndex][0].getWidth() + h - tickMarg, y - tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getWidth() - 1 + 2 * tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getHeight() - 1 + 2 * tickMarg);
				break;
			case 2:
				g.drawRect(x - tickMarg, y + ImageLoader.skillIcons[partyIndex][0].getHeight() + w - tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getWidth() - 1 + 2 * tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getHeight() - 1 + 2 * tickMarg);
				break;
			case 3:
				g.drawRect(x + ImageLoader.skillIcons[partyIndex][0].getWidth() + h - tickMarg,
						y + ImageLoader.skillIcons[partyIndex][0].getHeight() + w - 1 - tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getWidth() + 2 * tickMarg,
						ImageLoader.skillIcons[partyIndex][0].getHeight() - 1 + 2 * tickMarg);
				break;
			default:
				break;
		}
	}

	/**
	 * 剩余技能点数
	 */
	private void paintSkillPoints(Graphics g, int px, int py, int statWidth, int h) {
		Drawing.drawBox(g, px, py, statWidth, h);
		// The icon and number share a bottom edge centred in the box, anchor 36 being BOTTOM|LEFT.
		g.drawImage(ImageLoader.statIcons[8], px + 8, py + h - (h - ImageLoader.statIcons[8].getHeight()) / 2, 36);
		Drawing.drawNumber(g, ImageLoader.digits, party[partyIndex].skillPoints,
				px + 8 + 8 + ImageLoader.statIcons[8].getWidth(), py + h - (h - ImageLoader.statIcons[8].getHeight()) / 2);
	}

	private void paintPointDialog(Graphics g, int x, int y, int w, int h) {
		Drawing.drawWindow(g, x, y, w, h);
        // Two 66-wide buttons are centred, one in each half. With x 105, w 110 and h 82 both start
        // at x 127, at y 86 and y 127.
        Drawing.drawBox(g, x + (w - 66) / 2, y + (h / 2 - 26) / 2, 66, 26);
        Drawing.drawBox(g, x + (w - 66) / 2, y + h / 2 + (h / 2 - 26) / 2, 66, 26);
        switch(pointAction) {
			case 0:
				Drawing.drawCenteredText(g, "加点", 0xFF0000, x + (w - 66) / 2, y + (h / 2 - 26) / 2, 66, 26);
				Drawing.drawCenteredText(g, "取消", 0xFFFFFF, x + (w - 66) / 2, y + h / 2 + (h / 2 - 26) / 2, 66, 26);
				break;
			case 1:
				Drawing.drawCenteredText(g, "加点", 0xFFFFFF, x + (w - 66) / 2, y + (h / 2 - 26) / 2, 66, 26);
				Drawing.drawCenteredText(g, "取消", 0xFF0000, x + (w - 66) / 2, y + h / 2 + (h / 2 - 26) / 2, 66, 26);
		        break;
			default:
				break;
        }
	}

	/**
	 * 任务名称列表, 选中时显示滚动条
	 */
	private void paintTaskRows(Graphics g, int x, int y, int w, int h, int gap, boolean active) {
		// Draws two rows starting at scrollTop, showing a negative id from ItemReader.getTask as
		// 无任务. Only the active list highlights selectedRow and shows the scroll bar.
		g.setFont(Fonts.font);
		for (int i = 0; i < 2; i++) {
			textColor = (active && i + scrollTop == selectedRow) ? 0xFF0000 : 0xFFFFFF;
			byte taskId = ItemReader.getTask(i + scrollTop);
			Drawing.drawCenteredText(g, taskId < 0 ? "无任务" : TaskData.getName(taskId), textColor,
					x, y + i * (h + gap), w, h);
		}
		if (active) {
			g.setColor(0xFFCC00);
			g.drawLine(x + w + 4, y, x + w + 4, 188);
			g.setColor(0xCCE033);
			g.fillRect(x + w + 4 - 2, y + barPosition, 5, barStep + 1);
		}
	}

    // ============== 数据 ==============

    private int getStatValue(int member, int slot, int itemId, int mode) {
        // Gives the stat an item adds in a slot: the base value from ItemData, plus the item's
        // bonus when the member has hasSetBonus set. mode 1 and 2 pick the first and second stat
        // of the slot's pair; other slots or modes give 0.
        int value = 0;
        switch (slot) {
        case 0:
            switch (mode) {
            case 1:
                if (party[member].hasSetBonus) 
                    value += ItemData.getAttackBonus(itemId);
                value += ItemData.getAttack(itemId);
                break;
            case 2:
                if (party[member].hasSetBonus) 
                	value += ItemData.getHitBonus(itemId);
                value += ItemData.getHit(itemId);
                break;
            default:
                break;
            }
            break;
        case 1:
            switch (mode) {
            case 1:
                if (party[member].hasSetBonus) 
                    value += ItemData.getAttackBonus(itemId);
                value += ItemData.getAttack(itemId);
                break;
            case 2:
                if (party[member].hasSetBonus) 
                	value += ItemData.getHpBonus(itemId);
                value += ItemData.getHp(itemId);
                break;
            default:
                break;
            }
            break;
        case 2:
            switch (mode) {
            case 1:
                if (party[member].hasSetBonus) 
                    value += ItemData.getDefenseBonus(itemId);
                value += ItemData.getDefense(itemId);
                break;
            case 2:
                if (party[member].hasSetBonus) 
                	value += ItemData.getHpBonus(itemId);
                value += ItemData.getHp(itemId);
                break;
            default:
                break;
            }
            break;
        case 3:
            switch (mode) {
            case 1:
                if (party[member].hasSetBonus) 
                    value += ItemData.getDefenseBonus(itemId);
                value += ItemData.getDefense(itemId);
                break;
            case 2:
                if (party[member].hasSetBonus) 
                	value += ItemData.getMpBonus(itemId);
                value += ItemData.getMp(itemId);
                break;
            default:
                break;
            }
            break;
        case 4:
            switch (mode) {
            case 1:
                if (party[member].hasSetBonus) 
                    value += ItemData.getMpBonus(itemId);
                value += ItemData.getMp(itemId);
                break;
            case 2:
                if (party[member].hasSetBonus) 
                	value += ItemData.getEvadeBonus(itemId);
                value += ItemData.getEvade(itemId);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return value;
    }

    private static int getBaseStat(int i, int index, int mode) {
		// Uses the same slot and mode table as getStatValue, without set bonuses. Unknown slots or
		// modes give 0.
		int value = 0;
		switch (i) {
			case 0:
				switch (mode) {
				case 1:
					value += ItemData.getAttack(index);
					break;
				case 2:
					value += ItemData.getHit(index);
					break;
				default:
					break;
                }
				break;
			case 1:
				switch (mode) {
				case 1:
					value += ItemData.getAttack(index);
					break;
				case 2:
					value += ItemData.getHp(index);
					break;
				default:
					break;
                }
				break;
			case 2:
				switch (mode) {
				case 1:
					value += ItemData.getDefense(index);
					break;
				case 2:
					value += ItemData.getHp(index);
					break;
				default:
					break;
                }
				break;
			case 3:
				switch (mode) {
				case 1:
					value += ItemData.getDefense(index);
					break;
				case 2:
					value += ItemData.getMp(index);
					break;
				default:
					break;
                }
				break;
			case 4:
				switch (mode) {
				case 1:
					value += ItemData.getMp(index);
					break;
				case 2:
					value += ItemData.getEvade(index);
					break;
				default:
					break;
                }
                break;
			default:
				break;
        }
		return value;
	}

    // ============== 操作 ==============

    /**
     * 为当前角色装备所选道具, 原有装备放回背包
     */
	private void equipItem(byte slot, int selectedRow) {
		// Both branches check the same two rules before changing anything. An item bound to a
		// member (owner above -1) must belong to partyIndex, and the member's level must reach the
		// item's requirement. A failure shows a message and leaves the stage and list as they are.
		Item item = ItemReader.getItem(slot, selectedRow);
		if (party[partyIndex].equipment[slot] < 0) {
			if (ItemData.getOwner(item.id) > -1 && ItemData.getOwner(item.id) != partyIndex) {
				GameState.messageBox.setText(" 专用人物限制 ");
				GameState.messageBox.setVisible(true);
				return;
			}
			if (ItemData.getRequiredLevel(item.id) > party[partyIndex].level) {
				GameState.messageBox.setText(" 等级限制 ");
				GameState.messageBox.setVisible(true);
				return;
			}
			// Empty slot: the item moves from the bag into the slot.
			party[partyIndex].equipment[slot] = item.id;
			ItemReader.removeItem(slot, this.selectedRow, 1);
		} else {
			if (ItemData.getOwner(item.id) > -1 && ItemData.getOwner(item.id) != partyIndex) {
				GameState.messageBox.setText(" 专用人物限制 ");
				GameState.messageBox.setVisible(true);
				return;
			}
			if (ItemData.getRequiredLevel(item.id) > party[partyIndex].level) {
				GameState.messageBox.setText(" 等级限制 ");
				GameState.messageBox.setVisible(true);
				return;
			}
			// Occupied slot: the old item is kept aside and the new one is equipped. The chosen
			// entry is then removed while selectedRow still points at it, and the old item is
			// added back to the bag.
			byte oldItem = party[partyIndex].equipment[slot];
			party[partyIndex].equipment[slot] = item.id;
			ItemReader.removeItem(slot, selectedRow, 1);
			ItemReader.addItem(slot, oldItem, 1);
		}

		// After either branch the current level is re-applied, a success message is shown, and the
		// panel returns to stage 1 with the list and slot reset. When called from the item panel,
		// that stage 1 is category choice.
		party[partyIndex].setLevel(party[partyIndex].level);
		GameState.messageBox.setText(" 装备成功 ");
		GameState.messageBox.setVisible(true);
		stage = 1;
		resetCursor();
	}

    /**
     * 使用物品 (等级/HP/MP), 单体或全队
     */
	private void useItem(int index) {
		// Consumables come from category 5. Types 1 and 5 act on party[partyIndex] and types 2 and
		// 6 on every member; other types, including 0, return without consuming anything. One copy
		// is removed only after a successful use, and showItemName then reloads the list.
		byte itemId = ItemReader.getItem(5, index).id;
		int levelGain;
		int hpGain;
		int mpGain;
		switch (ItemInfo.getType(itemId)) {
			case 0:
				return;
			case 1:
			case 5:
				// On a single target, a level gain also grants the same number of skill points.
				if ((levelGain = ItemInfo.getLevelGain(itemId)) > 0) {
					party[partyIndex].setLevel(party[partyIndex].level + levelGain);
					party[partyIndex].skillPoints += levelGain;
                }
				// The gain is a flat amount plus a percentage of the maximum; for example, 50 flat
				// plus 10 percent of 300 gives 80. setHp and setMp receive the raw sum.
				hpGain = ItemInfo.getHpGain(itemId) + ItemInfo.getHpPercent(itemId) * party[partyIndex].maxHp / 100;
				mpGain = ItemInfo.getMpGain(itemId) + ItemInfo.getMpPercent(itemId) * party[partyIndex].maxMp / 100;
				party[partyIndex].setHp(party[partyIndex].hp + hpGain);
				party[partyIndex].setMp(party[partyIndex].mp + mpGain);
				GameState.messageBox.setText(" 单体使用成功 ");
				break;
			case 2:
			case 6:
				if ((levelGain = ItemInfo.getLevelGain(itemId)) > 0) {
					// In the party-wide case each member's gain uses that member's own maxHp and
					// maxMp.
					for (byte i = 0; i < party.length; ++i) {
						party[i].setLevel(party[i].level + levelGain);
                    }
                }
				for (byte i = 0; i < party.length; ++i) {
					hpGain = ItemInfo.getHpGain(itemId) + ItemInfo.getHpPercent(itemId) * party[i].maxHp / 100;
					mpGain = ItemInfo.getMpGain(itemId) + ItemInfo.getMpPercent(itemId) * party[i].maxMp / 100;
					party[i].setHp(party[i].hp + hpGain);
					party[i].setMp(party[i].mp + mpGain);
				}
				GameState.messageBox.setText(" 队伍使用成功 ");
				break;
			default:
				return;
        }
		GameState.messageBox.setVisible(true);
		ItemReader.removeItem(5, index, 1);
		// Stage 2 keeps the list open; showItemName moves to stage 1 instead if the last copy was
		// used.
		stage = 2;
		showItemName();
	}

    /**
     * 在首层按返回键时切换游戏状态
     */
    private void leaveMenu() {
        // Hands control back to the game by requesting state 0 from the GameState held in
        // gameState.
        gameState.changeState(0);
    }
}
