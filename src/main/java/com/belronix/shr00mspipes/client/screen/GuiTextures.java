/*
 * Collects the UV coordinates of cells in one widget atlas and the helpers that draw from it. Icon
 * constants are built once at class load by the private icon(tile) mapper, while chrome constants
 * are fixed offsets. The panel and inset helpers both go through nineSlice, which fills an area of
 * any size with a small square of art by tiling it. Tint pairs each tab with a plate column and
 * three colours. Every helper blits from WIDGETS, so each offset here must match that one image's
 * layout.
 */
package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.Shr00msPipes;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared widget atlas ({@code textures/gui/widgets.png}) and the UV
 * coordinates of its cells, plus helpers that draw from it.
 */
public final class GuiTextures {
    public static final ResourceLocation WIDGETS =
            Shr00msPipes.id("textures/gui/widgets.png");

    private GuiTextures() {
    }

    /**
     * Maps a tile index to a two-element array of u then v. The column is tile % 16 and the row is
     * tile / 16, each 16 px, with rows starting at v = 32. For example, tile 20 gives u = 64 and v
     * = 48, and tile 15 gives u = 240 and v = 32.
     */
    private static int[] icon(int tile) {
        return new int[]{(tile % 16) * 16, 32 + (tile / 16) * 16};
    }

    /** Draws a 16x16 icon from the atlas. */
    public static void icon(GuiGraphics g, int[] uv, int x, int y) {
        g.blit(WIDGETS, x, y, uv[0], uv[1], 16, 16);
    }

    /**
     * Nine-slices a {@code src}-px square of art with a {@code border}-px rim onto a
     * {@code w}x{@code h} area, tiling the edges and the centre.
     */
    public static void nineSlice(GuiGraphics g, int x, int y, int w, int h,
                                 int u, int v, int src, int border) {
        // inner is the tiling step for the edges and the centre. With the panel values (src 16,
        // border 4) it is 8.
        int inner = src - 2 * border;
        int mw = w - 2 * border;
        int mh = h - 2 * border;
        // The four corners are copied unscaled from the matching corners of the source square.
        g.blit(WIDGETS, x, y, u, v, border, border);
        g.blit(WIDGETS, x + w - border, y, u + src - border, v, border, border);
        g.blit(WIDGETS, x, y + h - border, u, v + src - border, border, border);
        g.blit(WIDGETS, x + w - border, y + h - border,
                u + src - border, v + src - border, border, border);

        // Top and bottom edges are laid in inner-wide runs, and the last run is cut to what
        // remains. With w = 30 and border 4, mw = 22 and the runs are 8, 8 and 6. If w is at most
        // 2 * border, mw is not positive, so no top, bottom or centre run is drawn.
        for (int cx = 0; cx < mw; cx += inner) {
            int wSeg = Math.min(inner, mw - cx);
            g.blit(WIDGETS, x + border + cx, y, u + border, v, wSeg, border);
            g.blit(WIDGETS, x + border + cx, y + h - border,
                    u + border, v + src - border, wSeg, border);
        }
        // Left and right edges use the same stepping down the height. When h is at most 2 *
        // border, these edges and the centre are skipped.
        for (int cy = 0; cy < mh; cy += inner) {
            int hSeg = Math.min(inner, mh - cy);
            g.blit(WIDGETS, x, y + border + cy, u, v + border, border, hSeg);
            g.blit(WIDGETS, x + w - border, y + border + cy,
                    u + src - border, v + border, border, hSeg);
        }
        // The centre is filled row by row with inner-sized tiles, clipped at the right and bottom.
        // A size that is not a multiple of inner shows a partial tile there rather than stretched
        // art.
        for (int cy = 0; cy < mh; cy += inner) {
            int hSeg = Math.min(inner, mh - cy);
            for (int cx = 0; cx < mw; cx += inner) {
                int wSeg = Math.min(inner, mw - cx);
                g.blit(WIDGETS, x + border + cx, y + border + cy,
                        u + border, v + border, wSeg, hSeg);
            }
        }
    }

    /** 16x16 panel art with a 4px rim. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        nineSlice(g, x, y, w, h, PANEL_U, BOX_V, BOX_SIZE, BOX_BORDER);
    }

    /** 8x8 inset art with a 2px rim. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        nineSlice(g, x, y, w, h, INSET_U, INSET_V, 8, 2);
    }

    /** 18x18 slot recess. */
    public static void slot(GuiGraphics g, int u, int x, int y) {
        // u selects the slot variant, such as SLOT_U, GHOST_SLOT_U or UPGRADE_SLOT_U. All variants
        // share row SLOT_V.
        g.blit(WIDGETS, x, y, u, SLOT_V, 18, 18);
    }

    // --- chrome ---------------------------------------------------------

    public static final int PANEL_U = 0;      // 16x16, 4px rim
    /**
     * Tint derives each tab's right-plate offset from TAB_RIGHT_U, so changing this value shifts
     * every tab.
     */
    public static final int TAB_RIGHT_U = 16;
    public static final int TAB_LEFT_U = 32;
    public static final int BOX_V = 0;
    public static final int BOX_SIZE = 16;
    public static final int BOX_BORDER = 4;
    /**
     * Slot, button and inset cells sit side by side along row 0 in 18 px steps, from 48 up to 174.
     */
    public static final int SLOT_U = 48;      // 18x18
    public static final int GHOST_SLOT_U = 66;
    public static final int UPGRADE_SLOT_U = 84;
    public static final int SLOT_V = 0;
    public static final int BUTTON_U = 102;   // 18x18
    public static final int BUTTON_HOVER_U = 120;
    public static final int BUTTON_SELECTED_U = 138;
    public static final int BUTTON_DISABLED_U = 156;
    public static final int BUTTON_V = 0;
    public static final int INSET_U = 174;    // 8x8, 2px rim
    public static final int INSET_V = 0;

    /**
     * Slider art sits at v = 112, below the rows used by the icon grid.
     */
    public static final int SLIDER_TRACK_U = 0;
    public static final int SLIDER_TRACK_V = 112;
    public static final int SLIDER_HANDLE_U = 64;
    public static final int SLIDER_HANDLE_V = 112;

    /** Per-tab plate UVs and text colours. */
    public enum Tint {
        SETTINGS(0, 0x1C1C1C, 0x464646, 0x2C2C2C),
        REDSTONE(1, 0x4C0C08, 0x7C2A24, 0x3E1410),
        INFO(2, 0x0C2454, 0x2E4E80, 0x162640),
        SPLIT(3, 0x0C380A, 0x2E5E28, 0x183214);
        public final int rightU, leftU, header, label, text;

        /**
         * column selects the plate: rightU = 32 * column and leftU = 32 * column + 16. For
         * example, INFO (column 2) gets rightU 64 and leftU 80. The three colours are stored as
         * given.
         */
        Tint(int column, int header, int label, int text) {
            this.rightU = TAB_RIGHT_U * 2 * column;
            this.leftU = 32 * column + 16;
            this.header = header;
            this.label = label;
            this.text = text;
        }
    }

    public static final int TEXT = 0x404040;
    public static final int TEXT_DIM = 0x707070;
    public static final int TEXT_HEADER = 0x2A2A2A;

    // --- icons ----------------------------------------------------------
    //
    // 16x16 cells, 16 per row, starting at v = 32.

    public static final int[] RS_ALWAYS = icon(0);
    public static final int[] RS_HIGH = icon(1);
    public static final int[] RS_LOW = icon(2);
    public static final int[] RS_NEVER = icon(3);

    public static final int[] WHITELIST = icon(4);
    public static final int[] BLACKLIST = icon(5);

    public static final int[] COMPONENTS_ON = icon(6);
    public static final int[] COMPONENTS_OFF = icon(7);
    public static final int[] TAGS_ON = icon(8);
    public static final int[] TAGS_OFF = icon(9);

    public static final int[] MOD_ON = icon(10);
    public static final int[] MOD_OFF = icon(11);

    public static final int[] DIST_NEAREST = icon(12);
    public static final int[] DIST_FURTHEST = icon(13);
    public static final int[] DIST_ROUND_ROBIN = icon(14);
    public static final int[] DIST_RANDOM = icon(15);

    public static final int[] CH_ITEM = icon(16);
    public static final int[] CH_FLUID = icon(17);
    public static final int[] CH_GAS = icon(18);
    public static final int[] CH_ENERGY = icon(19);

    public static final int[] GATE_OPEN = icon(20);
    public static final int[] GATE_CLOSED = icon(21);

    public static final int[] UPGRADE_HINT = icon(22);

    public static final int[] DIST_PRIORITY = icon(23);
    public static final int[] DIST_WEIGHTED = icon(24);

    public static final int[] TAB_SPLIT = icon(25);

    public static final int[] TAB_REDSTONE = icon(26);
    public static final int[] TAB_SETTINGS = icon(27);
    public static final int[] TAB_INFO = icon(28);

    public static final int[] PLUS = icon(29);
    public static final int[] MINUS = icon(30);

    public static final int[] DET_ANY = icon(31);
    public static final int[] DET_MATCHING = icon(32);
    public static final int[] DET_INVERTED = icon(33);

    public static final int[] PRIORITY = icon(34);

    public static final int[] SIGNAL_ON = icon(35);
    public static final int[] SIGNAL_OFF = icon(36);

    public static final int[] GUARD_OUT = icon(37);
    public static final int[] GUARD_IN = icon(38);

    /**
     * These groups hold the same array objects as the named constants, ordered as their tiles are.
     * For example, REDSTONE[2] is RS_LOW.
     */
    public static final int[][] REDSTONE = {RS_ALWAYS, RS_HIGH, RS_LOW, RS_NEVER};
    public static final int[][] DISTRIBUTION = {
            DIST_NEAREST, DIST_FURTHEST, DIST_ROUND_ROBIN, DIST_RANDOM};
    public static final int[][] CHANNELS = {CH_ITEM, CH_FLUID, CH_GAS, CH_ENERGY};
    public static final int[][] DETECTOR_MODES = {DET_ANY, DET_MATCHING, DET_INVERTED};
}
