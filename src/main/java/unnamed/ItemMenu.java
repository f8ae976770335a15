/*
 * Shows a scrolling list of the items in ItemReader list 5 inside a centered 152-pixel frame and
 * reports the one the user picks. open() must run first to reset the cursor and cache the first
 * entry. keyPressed moves a five-row window and, on confirm, either sets selectedType and
 * selectedIndex for the caller or raises a message that swallows the next key. Each entry value
 * packs an item id in its upper 16 bits, which is passed to ItemInfo, and a count in its lower 16
 * bits, which is drawn after the name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu {
    private final int panelWidth = 152;
    private final int panelHeight = 152;
    /**
     * While true, drawMessage shows the pop-up and the next key press only dismisses it.
     */
    private boolean skipNextKey = false;
    private int selectedNameWidth;
    public boolean visible = false;
    private final int panelX;
    private final int textInset;
    private byte messageIndex;
    private int nameScrollX;
    private int itemCount;
    private int cursor;
    private int scrollTop;
    private int visibleRows;
    /**
     * Packed value of the highlighted entry, refreshed on every move so that confirm and the
     * marquee need no lookup.
     */
    private int selectedItemId;
    public byte selectedType;
    public int selectedIndex;
    private String[] messages;

    public ItemMenu() {
        this.panelX = (GameConfig.screenWidth - this.panelWidth) / 2;
        // Vertically centers a line of text in a 20-pixel row.
        this.textInset = (20 - Fonts.fontHeight) / 2;
        this.messageIndex = 0;
        this.nameScrollX = 152;
        this.itemCount = 0;
        this.cursor = 0;
        this.scrollTop = 0;
        this.visibleRows = 5;
        this.selectedType = -1;
        this.selectedIndex = -1;
        this.messages = new String[]{ "无可用物品", "物品不能使用" };
    }

    public final void open() {
        this.cursor = 0;
        this.scrollTop = 0;
        this.itemCount = ItemReader.getItems(5).size();
        // Caches the first entry only when the list is non-empty; with no items the width is 0 and
        // selectedItemId keeps its old value.
        this.selectedNameWidth = (this.itemCount > 0) ? Fonts.font.stringWidth(ItemInfo.getDescription((this.selectedItemId = ItemReader.getItemValue(5, 0)) >>> 16)) : 0;
        this.selectedType = -1;
        this.selectedIndex = -1;
        this.visible = true;
    }

    public final void keyPressed(int keyCode) {
        if (this.skipNextKey) {
            this.skipNextKey = false;
        } else if (keyCode == GameConfig.keySoftLeft) {
            this.visible = false;
        } else if (GameConfig.keyUp != keyCode && '2' != keyCode) {
            if (GameConfig.keyDown != keyCode && '8' != keyCode) {
                if (GameConfig.keyLeft != keyCode && GameConfig.keyRight != keyCode) {
                    if (GameConfig.keyFire == keyCode || '5' == keyCode || GameConfig.confirmKey == keyCode) {
                        if (this.itemCount < 1) return;
                        ItemInfo item = (ItemInfo) ItemReader.getItem(5, this.cursor + this.scrollTop);
                        int useType = ItemInfo.getType(selectedItemId >>> 16);
                        // Type 0, like item id 5 below, is refused: the message is raised and the
                        // selection is cleared so the caller sees -1.
                        switch (useType) {
                            case 0:
                                this.skipNextKey = true;
                                this.messageIndex = 0;
                                this.selectedType = -1;
                                this.selectedIndex = -1;
                                return;
                            default:
                                if ((selectedItemId >>> 16) == 5)
                                {
                                    this.skipNextKey = true;
                                    this.messageIndex = 0;
                                    this.selectedType = -1;
                                    this.selectedIndex = -1;
                                    break;
                                }
                                // The absolute index is cursor plus scrollTop, the same position
                                // whose value is cached in selectedItemId.
                                this.selectedType = item.type;
                                this.selectedIndex = this.cursor + this.scrollTop;
                        }
                    }
                }
            }
            else {
                // With 8 items the cursor stops at row 4, then scrollTop climbs to 3 so the last
                // index is 7; with 3 items the cursor stops at row 2.
                if (this.cursor < this.visibleRows - 1) {
                    if (this.cursor < this.itemCount - 1) ++this.cursor;
                } else if (this.scrollTop + this.cursor < this.itemCount - 1) ++this.scrollTop;
                if (this.itemCount > 0) {
                    this.selectedItemId = ItemReader.getItemValue(5, this.cursor + this.scrollTop);
                    this.selectedNameWidth = Fonts.font.stringWidth(ItemInfo.getDescription(this.selectedItemId >>> 16));
                }
            }
        } else {
            // Moves the cursor first and scrolls only when it is already on the top row.
            if (this.cursor > 0) --this.cursor; else if (this.scrollTop > 0) --this.scrollTop;
            if (this.itemCount > 0) {
                this.selectedItemId = ItemReader.getItemValue(5, this.cursor + this.scrollTop);
                this.selectedNameWidth = Fonts.font.stringWidth(ItemInfo.getDescription(this.selectedItemId >>> 16));
            }
        }
    }

    public final void paint(Graphics g) {
        this.drawPanel(g, this.panelX, 82);
        this.drawItemList(g, this.panelX, 86);
        this.drawMessage(g);
    }

    private void drawPanel(Graphics g, int x, int y) {
        Drawing.drawFrame(g, x, y, this.panelWidth, this.panelHeight);
    }

    private void drawItemList(Graphics g, int x, int y) {
        g.setFont(Fonts.font);
        g.setColor(16777215);
        if (this.itemCount > 0)
        {
            for(int row = 0; row < this.visibleRows; ++row) {

                if (row + this.scrollTop < this.itemCount) {

                    int itemId = ItemReader.getItemValue(5, row + this.scrollTop);
                    // Anchor 20 is top-left for the name and 24 is top-right for the count, so the
                    // counts line up on the right edge.
                    g.drawString(ItemInfo.getName(itemId >>> 16), x + 6 + 3, this.textInset - 2 + y + 20 * row, 20);
                    g.drawString(" x " + (itemId & 0xFFFF), x + this.panelWidth - 6 - 3, this.textInset - 2 + y + 20 * row, 24);
                }
            }
            g.drawRect(x + 6, y + 20 * this.cursor, this.panelWidth - 12, 20);
            // Marquee: the description moves left 2 px per paint and restarts at 152 once it has
            // fully left, that is, at or below minus its width.
            this.nameScrollX = (this.nameScrollX > -this.selectedNameWidth) ? (this.nameScrollX - 2) : this.panelWidth;
            g.setClip(x + 4, y + 4 + 100, this.panelWidth - 12, 20);
            g.drawString(ItemInfo.getDescription(this.selectedItemId >>> 16), x + 6 + this.nameScrollX, y + 4 + 100, 20);
            // Resets the clip to the whole screen after the marquee strip.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else {
            g.drawString(this.messages[0], x + 6 + 3, this.textInset - 2 + y + 20, 20);
        }
        // Anchor 40 places the icon by its bottom-right corner.
        g.drawImage(ImageLoader.cornerIcon, x + this.panelWidth - 6, this.panelHeight + 20 - 6, 40);
    }

    private void drawMessage(Graphics g) {
        if (this.skipNextKey) {
            g.setColor(4473924);
            g.fillRect(this.panelX, GameConfig.screenHeight / 2, this.panelWidth, 20);
            g.setColor(16777215);
            g.drawRect(this.panelX + 1, GameConfig.screenHeight / 2 + 1, this.panelWidth - 3, 17);
            // messageIndex 0 selects messages[1]; messages[0] is used only for the empty-list
            // line.
            switch (this.messageIndex) {
                case 0:
                    g.drawString(this.messages[1], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + this.textInset - 2, 17);
                    break;
            }
        }
    }
}
