package com.belronix.shr00mspipes.menu;

/** Computed geometry of an attachment menu for one synced filter capacity. */
public record AttachmentLayout(
        int capacity,
        int columns,
        int rows,
        int gridX,
        int gridY,
        int upgradeX,
        int upgradeY,
        int auxX,
        int auxY,
        int titleY,
        int contentY,
        int contentH,
        int inventoryY,
        int height) {

    public static final int WIDTH = 176;
    /** Filter grid columns are capped at this so the menu width stays fixed. */
    public static final int MAX_COLUMNS = 9;
    public static final int INVENTORY_X = 8;
    /** Content height used when there is no filter grid and no directions list. */
    public static final int STATUS_HEIGHT = 24;
    /** Content height used for a directions list when there is no filter grid. */
    public static final int SPLIT_HEIGHT = 36;
    /** Smallest total menu height. */
    public static final int MIN_HEIGHT = 178;
    /** Y of the header slot row (upgrade and aux slots). */
    private static final int HEADER_SLOT_Y = 6;
    /** Header-menu title y, centered on the slot row. */
    private static final int HEADER_TITLE_Y = 10;
    private static final int PLAIN_TITLE_Y = 6;
    /** Header-menu content begins below the slot row; plain menus start under their title. */
    private static final int HEADER_CONTENT_Y = 28;
    private static final int PLAIN_CONTENT_Y = 18;
    /** X of the upgrade slot in the right column. */
    private static final int UPGRADE_X = 152;

    /**
     * Computes the layout for a menu's feature flags at the given synced filter capacity.
     * Without the filter feature the capacity is ignored and the content area holds the
     * status rows or the directions list instead of the filter grid.
     */
    public static AttachmentLayout of(int flags, int capacity) {
        boolean filter = (flags & AttachmentMenu.FLAG_FILTER) != 0;
        boolean upgrade = (flags & AttachmentMenu.FLAG_UPGRADE) != 0;
        boolean aux = (flags & AttachmentMenu.FLAG_AUX) != 0;
        boolean directions = (flags & AttachmentMenu.FLAG_DIRECTIONS) != 0;
        boolean header = upgrade || aux;

        // A filter menu always gets at least one slot, even when a zero or negative capacity is
        // synced.
        int cap = filter ? Math.max(1, capacity) : 0;
        int titleY = header ? HEADER_TITLE_Y : PLAIN_TITLE_Y;
        int y = header ? HEADER_CONTENT_Y : PLAIN_CONTENT_Y;
        // The aux slot sits left of the upgrade slot when both are present.
        int auxX = upgrade ? 132 : UPGRADE_X;

        // Example: cap 3 gives 3 columns and gridX 8 + 6 * 9 = 62, centering the 54-pixel grid
        // under the 162-pixel inventory.
        int columns = cap == 0 ? 0 : Math.min(cap, MAX_COLUMNS);
        // Ceiling division: cap 9 gives 1 row and cap 10 gives 2.
        int rows = cap == 0 ? 0 : (cap + MAX_COLUMNS - 1) / MAX_COLUMNS;
        int gridH = filter ? rows * 18 : (directions ? SPLIT_HEIGHT : STATUS_HEIGHT);

        // Grow the content area so the whole menu reaches at least MIN_HEIGHT.
        int contentH = Math.max(gridH, MIN_HEIGHT - (y + 13 + 83));
        // Center a ghost grid narrower than the fixed menu width.
        int gridX = INVENTORY_X + (MAX_COLUMNS - columns) * 9;
        int gridY = y + (contentH - gridH) / 2;
        // Example, header and cap 9: y 28, gridH 18, contentH max(18, 178 - 124) = 54, gridY 46,
        // inventoryY 95, height 178.
        int inventoryY = y + contentH + 13;
        int height = inventoryY + 83;
        return new AttachmentLayout(cap, columns, rows, gridX, gridY,
                UPGRADE_X, HEADER_SLOT_Y, auxX, HEADER_SLOT_Y,
                titleY, y, contentH, inventoryY, height);
    }

    public int filterX(int index) {
        // Indexes past capacity stack at the grid origin. With capacity 0 this branch is never
        // taken, so columns 0 is never a divisor.
        return index < capacity ? gridX + index % columns * 18 : gridX;
    }

    public int filterY(int index) {
        return index < capacity ? gridY + index / columns * 18 : gridY;
    }
}
