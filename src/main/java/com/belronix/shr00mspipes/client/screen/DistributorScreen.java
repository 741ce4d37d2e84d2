package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.client.screen.tab.InfoTab;
import com.belronix.shr00mspipes.client.screen.tab.SectionTab;
import com.belronix.shr00mspipes.client.screen.tab.SideTab;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.menu.AttachmentMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Screen for the distributor. In the weighted mode the box shows a proportion
 * bar: each open branch takes a band whose width is its share of the total
 * weight, and the settings tab holds one weight slider per connected face.
 * The other modes ignore the weights, so the box only names the mode.
 */
public class DistributorScreen extends AttachmentScreen {

    /** Directions in the order the bar and the slider rows draw them. */
    private static final int[] DIR_ORDER = {
            Direction.UP.get3DDataValue(), Direction.DOWN.get3DDataValue(),
            Direction.NORTH.get3DDataValue(), Direction.SOUTH.get3DDataValue(),
            Direction.WEST.get3DDataValue(), Direction.EAST.get3DDataValue()
    };

    /** One colour per Direction data value. */
    private static final int[] DIR_COLOUR = {
            0xFF9A6B3C, // down
            0xFF4F86C6, // up
            0xFF4E9A4E, // north
            0xFFC04B4B, // south
            0xFF8A62C2, // west
            0xFFCC9128, // east
    };

    /**
     * Every open band gets at least this many pixels before the remaining width is shared out by
     * weight.
     */
    private static final int BAR_MIN_SEGMENT = 12;

    /**
     * Height of the bar in pixels. The 36-pixel box is 3 padding, a 16-pixel icon row, 3 gap, this
     * bar and 3 padding.
     */
    private static final int BAR_H = 11;

    /** Pending local value per direction, shown under the cursor while dragging and
     * after release until the server echoes the change back, so the bar never snaps. */
    private final int[] pending = {-1, -1, -1, -1, -1, -1};

    /**
     * Ticks since each pending value was last set. setLocal resets it, and containerTick drops the
     * value after 40.
     */
    private final int[] pendingTicks = new int[6];

    /**
     * Direction data value of the slider being dragged, or -1 when no drag is in progress.
     */
    private int dragging = -1;

    public DistributorScreen(AttachmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void createTabs() {
        tabs.add(new SettingsTab());
        tabs.add(new InfoTab(SideTab.Side.LEFT, this::infoLines, () -> leftPos));
    }

    private boolean weighted() {
        return mode() == DistributorAttachment.Mode.WEIGHTED;
    }

    // The box is centred vertically in the content strip.
    private int boxX() {
        return 7;
    }

    private int boxY() {
        // The 36 is the box height. max(0, ...) pins the box to the top of the strip when the
        // strip is shorter than the box.
        return layout.contentY() + Math.max(0, (layout.contentH() - 36) / 2);
    }

    private int boxW() {
        return 162;
    }

    /** Bar segments as {direction, x, width}, in draw order. Each open branch
     * takes a band sized by its share of the total weight (1 each outside the
     * weighted mode), with one divider pixel between bands. */
    private List<int[]> segments() {
        List<int[]> out = new ArrayList<>();
        int n = 0;
        long total = 0;
        // Counts the open branches and sums their weights. A connected face with weight 0 gets no
        // band.
        for (int d : DIR_ORDER) if (open(d)) { n++; total += weight(d); }
        if (n == 0) return out;
        int x0 = boxX() + 3;
        int w = boxW() - 6;
        // With at most six bands, free never goes negative, because 156 - 6 * 12 - 5 = 79.
        int gaps = n - 1, free = w - n * BAR_MIN_SEGMENT - gaps, x = x0;
        int idx = 0;
        long acc = 0;
        for (int d : DIR_ORDER) {
            if (!open(d)) continue;
            idx++;
            acc += mode() == DistributorAttachment.Mode.WEIGHTED ? weight(d) : 1;
            long share = mode() == DistributorAttachment.Mode.WEIGHTED ? total : n;
            // Each boundary sits after idx minimum bands and dividers, plus the cumulative share
            // of free. For example, with weights 1 and 3 the values are w=156 and free=131. The
            // first band ends at 10 + 12 + 131*1/4 = 54, giving a width of 44. The last band
            // always ends at x0 + w, so pixels lost to integer division go to it.
            int end = idx == n ? x0 + w : x0 + idx * (BAR_MIN_SEGMENT + 1) - 1 + (int) (free * acc / Math.max(1L, share));
            out.add(new int[]{d, x, end - x});
            // Skip the divider pixel before the next band starts.
            x = end + 1;
        }
        return out;
    }

    private boolean open(int d) {
        return connected(d) && weight(d) > 0;
    }

    /** '37%' style share of the total weight of the open branches. */
    private String barShare(int d) {
        long total = 0;
        for (int o = 0; o < 6; o++) if (open(o)) total += weight(o);
        // Each share is rounded on its own, so the shown percentages need not add up to 100.
        // max(1, ...) avoids dividing by zero when nothing is open.
        return Math.round(weight(d) * 100.0 / Math.max(1, total)) + "%";
    }

    @Override
    protected void renderContent(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int bx = leftPos + boxX(), by = topPos + boxY();
        int bw = boxW(), bh = 36;
        GuiTextures.inset(g, bx, by, bw, bh);

        if (!weighted()) {
            // Weights are ignored in the other modes, so just name the mode.
            Component name = mode().displayName();
            g.drawString(font, name, bx + (bw - font.width(name)) / 2, by + (bh - font.lineHeight) / 2 + 1, 0x2A2A2A, false);
            return;
        }

        // Mode icon, built inside the box rather than floating above it.
        GuiTextures.icon(g, modeIcon(mode()), bx + 3, by + 3);
        g.drawString(font, mode().displayName(), bx + 23, by + 7, 0x2A2A2A, false);

        // The bar sits below the 16-pixel icon row, 3 pixels under it.
        int barY = by + 3 + 16 + 3;
        List<int[]> segs = segments();
        if (segs.isEmpty()) {
            g.fill(bx + 3, barY, bx + bw - 3, barY + BAR_H, 0xFF6A6A6A);
            Component none = Component.translatable("gui.shr00mspipes.distributor.none");
            g.drawString(font, none, bx + (bw - font.width(none)) / 2, barY + 2, 0xE0E0E0, false);
            return;
        }
        for (int[] s : segs) {
            // Segment x values are relative to the screen, so leftPos is added here.
            int dir = s[0], sx = leftPos + s[1], sw = s[2];
            g.fill(sx, barY, sx + sw, barY + BAR_H, DIR_COLOUR[dir]);
            // A one-pixel translucent highlight on top and a shade on the bottom give each band
            // depth.
            g.fill(sx, barY, sx + sw, barY + 1, 0x40FFFFFF);
            g.fill(sx, barY + BAR_H - 1, sx + sw, barY + BAR_H, 0x40000000);
            // The letter prefix comes from the direction's own name so it follows
            // the language; a narrow band shows the letter alone, and a band too
            // narrow even for that shows nothing.
            String name = directionName(Direction.from3DDataValue(dir)).getString();
            // A direction name that translates to an empty string falls back to "?".
            String label = (name.isEmpty() ? "?" : name.substring(0, 1)) + " " + barShare(dir);
            if (font.width(label) > sw - 4) label = name.isEmpty() ? "?" : name.substring(0, 1);
            // The letter alone needs only 1 pixel of margin on each side, where the full label
            // needed 2.
            if (font.width(label) <= sw - 2) {
                g.drawString(font, label, sx + (sw - font.width(label) + 1) / 2, barY + 2, 0xFFFFFF, true);
            }
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // The bar only has its own tooltip in the weighted mode and while nothing
        // is carried.
        if (!menu.getCarried().isEmpty() || !weighted()) {
            super.renderTooltip(g, mouseX, mouseY);
            return;
        }
        // This must match barY in renderContent, or hovering would not line up with the drawn
        // bands.
        int barY = topPos + boxY() + 3 + 16 + 3;
        if (mouseY >= barY && mouseY < barY + BAR_H) {
            for (int[] s : segments()) {
                int sx = leftPos + s[1];
                if (mouseX >= sx && mouseX < sx + s[2]) {
                    int dir = s[0];
                    List<Component> lines = new ArrayList<>();
                    lines.add(directionName(Direction.from3DDataValue(dir)));
                    lines.add(Component.translatable("gui.shr00mspipes.distributor.weight", weight(dir), maxWeight()));
                    lines.add(Component.literal(barShare(dir)).withStyle(ChatFormatting.YELLOW));
                    g.renderComponentTooltip(font, lines, mouseX, mouseY);
                    return;
                }
            }
        }
        super.renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected List<Component> infoLines() {
        List<Component> lines = super.infoLines();
        lines.add(Component.translatable("gui.shr00mspipes.distributor.mode", mode().displayName()));
        // The weighted mode explains itself with the bar; the others ignore the
        // weights, so say plainly what they do instead.
        if (!weighted()) lines.add(mode().description());
        return lines;
    }

    private DistributorAttachment.Mode mode() {
        // Menu extras 0-5 hold the weights by direction data value, 6 holds the mode index, and 7
        // holds the connected-face bitmask.
        return DistributorAttachment.Mode.byIndex(menu.getExtra(6));
    }

    /** The pending local weight wins while a drag/round-trip is in flight, so the
     * value the player is setting is drawn the same frame they set it. */
    private int weight(int dir) {
        // A pending value of -1 means none is set.
        return pending[dir] >= 0 ? pending[dir] : menu.getExtra(dir);
    }

    private boolean connected(int dir) {
        // Bit d of extra 7 is set when the face with data value d is connected.
        return (menu.getExtra(7) & (1 << dir)) != 0;
    }

    private static int maxWeight() {
        // This is at least 1, so the slider maths never divides by zero and the clamp range is
        // never empty.
        return Math.max(1, ServerConfig.distributorMaxWeight());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Drop a pending local value once the server confirms it, or after 40
        // ticks, so a setting the server refuses cannot pin the display to a lie.
        for (int d = 0; d < 6; d++) {
            // The row being dragged is skipped, so its value cannot expire mid-drag. Its timer
            // only starts counting after release.
            if (pending[d] < 0 || d == dragging) continue;
            // ++pendingTicks > 40 drops the value on the 41st unconfirmed tick.
            if (menu.getExtra(d) == pending[d] || ++pendingTicks[d] > 40) {
                pending[d] = -1;
                pendingTicks[d] = 0;
            }
        }
    }

    private void setLocal(int dir, int value) {
        // Clamping here stops scrolling or dragging past either end. The value stays at 0 or at
        // maxWeight.
        pending[dir] = Mth.clamp(value, 0, maxWeight());
        pendingTicks[dir] = 0;
    }

    private void commit(int dir) {
        // Weight updates go to the server as ids 100-105, one per direction data value. The mode
        // uses 110 and redstone uses 0.
        if (pending[dir] >= 0) send(DistributorAttachment.ACTION_WEIGHT + dir, pending[dir]);
    }

    /** Percentage share of the connected weight, or '' when the branch is
     * disconnected or has no weight. */
    private static String shareText(int weight, long total, boolean conn) {
        if (!conn || weight == 0 || total == 0) return "";
        return Math.round(weight * 100.0 / total) + "%";
    }

    // Item form of the block on the given side, or empty when there is none.
    private ItemStack neighbourIcon(Direction side) {
        // minecraft or its level can be null, for example before the screen is set up.
        ClientLevel level = minecraft == null ? null : minecraft.level;
        if (level == null) return ItemStack.EMPTY;
        BlockPos pos = menu.getPos().relative(side);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return ItemStack.EMPTY;
        // A block with no item form gives an empty stack, and the caller then draws no icon.
        return new ItemStack(state.getBlock().asItem());
    }

    private static int[] modeIcon(DistributorAttachment.Mode mode) {
        // The switch covers every mode with no default, so adding a mode without an icon fails to
        // compile.
        return switch (mode) {
            case WEIGHTED -> GuiTextures.DIST_WEIGHTED;
            case ROUND_ROBIN -> GuiTextures.DIST_ROUND_ROBIN;
            case RANDOM -> GuiTextures.DIST_RANDOM;
        };
    }

    /** Localized direction name, so the bar and the slider rows agree with the
     * info panel and follow the player's language. */
    private static Component directionName(Direction dir) {
        return Component.translatable("gui.shr00mspipes.direction." + dir.getSerializedName());
    }

    /** Connected directions in draw order, one per slider row. */
    private int[] rowDirections() {
        int n = 0;
        int[] all = new int[6];
        for (int d : DIR_ORDER) {
            if (connected(d)) all[n++] = d;
        }
        // Trim to the number of connected faces, between 0 and 6.
        return Arrays.copyOf(all, n);
    }

    /**
     * Settings tab: the redstone and split mode controls, the mode name, and in
     * the weighted mode one row per connected face with its own weight slider.
     *
     * Disconnected faces get no row. The tab widens to fit its rows up to the
     * space beside the screen; when that is tight the direction names shrink to
     * a single letter.
     */
    private final class SettingsTab extends SideTab {

        private static final int ROW_X = 5;

        /**
         * The first slider row starts below the two cycle controls and the mode name.
         */
        private static final int ROWS_Y = 46;

        /**
         * One row of ROW_H plus a one-pixel gap.
         */
        private static final int ROW_STEP = 13;

        private static final int ROW_H = 12;

        /**
         * Item icons are drawn at 0.625 scale, so 16 × 0.625 = 10 pixels.
         */
        private static final int ICON_W = 10;

        /** Widest the slider gets. */
        private static final int SLIDER_MAX = 64;

        /** Below this slider width the row labels shorten to a single initial. */
        private static final int SLIDER_MIN_FULL_NAMES = 36;

        private static final int MIN_WIDTH = 100;

        private static final int MODE_X = 46;

        private int width = MIN_WIDTH;

        private boolean shortNames;

        private int rowW;

        private int nameW;

        private int iconX;

        private int sliderX;

        private int sliderW;

        private int weightRight;

        SettingsTab() {
            super("settings", Side.RIGHT, GuiTextures.TAB_SETTINGS,
                    Component.translatable("gui.shr00mspipes.tab.settings"), GuiTextures.Tint.SETTINGS);
            RedstoneMode[] modes = RedstoneMode.values();
            // floorMod keeps the icon index in range even if the synced value is negative or too
            // large.
            controls.add(SectionTab.cycleControl(6, 24, Component.translatable("gui.shr00mspipes.section.redstone"),
                    modes.length, () -> Math.floorMod(data(AttachmentMenu.DATA_REDSTONE), modes.length),
                    mode -> GuiTextures.REDSTONE[mode], mode -> modes[mode].displayName(),
                    mode -> send(PipeAttachment.ACTION_REDSTONE, mode)));
            DistributorAttachment.Mode[] splits = DistributorAttachment.Mode.values();
            controls.add(SectionTab.cycleControl(25, 24, Component.translatable("gui.shr00mspipes.section.split"),
                    splits.length, () -> mode().ordinal(), mode -> modeIcon(splits[mode]),
                    mode -> splits[mode].displayName(), mode -> send(DistributorAttachment.ACTION_MODE, mode)));
            refresh();
        }

        private void refresh() {
            Font font = DistributorScreen.this.font;
            // Free space to the right of the screen, keeping a 2-pixel margin.
            int cap = DistributorScreen.this.width - DistributorScreen.this.leftPos
                    - DistributorScreen.this.imageWidth - 2;
            if (!weighted()) {
                // The mode name on its own line plus a readable margin.
                int need = MODE_X + font.width(mode().displayName()) + 2 + 4;
                // Outside the weighted mode the width is at least MIN_WIDTH and never wider than
                // cap. When cap is below MIN_WIDTH, cap wins.
                width = Math.max(Math.min(MIN_WIDTH, cap), Math.min(need, cap));
                return;
            }
            int nameFull = 0;
            int nameInit = 0;
            for (Direction d : Direction.values()) {
                String name = directionName(d).getString();
                nameFull = Math.max(nameFull, font.width(name));
                nameInit = Math.max(nameInit, font.width(name.isEmpty() ? "" : name.substring(0, 1)));
            }
            int numW = font.width(Integer.toString(maxWeight()));
            // [weight][gap][share][pad] hang off the right edge, then the name, a gap,
            // the icon, a gap, and SLIDER_MAX for the slider itself.
            int tail = 3 + numW + 4 + font.width("100%") + 3;
            int natural = 3 + nameFull + 2 + ICON_W + 2 + SLIDER_MAX + tail;
            // Here MIN_WIDTH wins over cap, so the tab can be wider than the free space. It never
            // grows past the natural width plus 10.
            width = Mth.clamp(cap, MIN_WIDTH, natural + 10);
            // Rows are inset 5 pixels on each side of the tab.
            rowW = width - 10;
            // The icon and the share column keep their size; only the labels give
            // way to a letter and the slider takes whatever is left.
            shortNames = rowW - (3 + nameFull + 2 + ICON_W + 2) - tail < SLIDER_MIN_FULL_NAMES;
            // Short names switch on when the room left for the slider falls below 36 pixels.
            nameW = shortNames ? nameInit : nameFull;
            iconX = 3 + nameW + 2;
            sliderX = iconX + ICON_W + 2;
            sliderW = Math.min(SLIDER_MAX, rowW - sliderX - tail);
            // The right edge of the right-aligned weight number, 3 pixels past the slider.
            weightRight = sliderX + sliderW + 3 + numW;
        }

        @Override
        public void animate() {
            // Layout is only recomputed while the tab is open, so mode or language changes reach
            // it then.
            if (isOpen()) refresh();
            super.animate();
        }

        @Override
        public int width() {
            return width;
        }

        @Override
        public int height() {
            // Outside the weighted mode the tab only holds the controls and the mode name.
            if (!weighted()) return 47;
            // The last row has no gap below it, plus a 5-pixel bottom margin. Three rows give 46 +
            // 39 - 1 + 5 = 89. At least one row is kept for the placeholder.
            return ROWS_Y + Math.max(1, rowDirections().length) * ROW_STEP - 1 + 5;
        }

        private int rowAt(double mx, double my) {
            if (!weighted()) return -1;
            double lx = mx - ROW_X;
            double ly = my - ROWS_Y;
            if (lx < 0 || lx >= rowW || ly < 0) return -1;
            int row = (int) (ly / ROW_STEP);
            int[] dirs = rowDirections();
            // A point in the one-pixel gap between rows hits no row.
            if (row >= dirs.length || ly - row * ROW_STEP >= ROW_H) return -1;
            // This returns the direction data value, not the row index.
            return dirs[row];
        }

        private static final int MODE_TOP = 29;

        private boolean overSlider(double mx) {
            double lx = mx - ROW_X;
            // A 3-pixel margin on each side lets the 6-pixel handle be grabbed at either end.
            return lx >= sliderX - 3 && lx <= sliderX + sliderW + 3;
        }

        private int sliderValue(double mx) {
            // mx here is absolute, so the tab's x() is subtracted in this method. For example,
            // with maxWeight 64 and sliderW 64, a point 16 pixels into the slider gives 0.25 × 64
            // = 16.
            double t = (mx - x() - ROW_X - sliderX) / (double) sliderW;
            return Mth.clamp((int) Math.round(Mth.clamp(t, 0, 1) * maxWeight()), 0, maxWeight());
        }

        @Override
        public boolean clicked(double mx, double my, int button) {
            // Slider clicks are only handled once the tab is fully open.
            if (isFullyOpen()) {
                double lx = mx - x();
                double ly = my - y();
                int dir = rowAt(lx, ly);
                if (dir >= 0 && overSlider(lx)) {
                    if (button == 0) {
                        // A left click only starts the drag. The value is sent once, on release.
                        dragging = dir;
                        setLocal(dir, sliderValue(mx));
                    } else if (button == 1) {
                        // Right-click resets the weight to zero.
                        setLocal(dir, 0);
                        commit(dir);
                    }
                    return false; // Do not let other rows or the collapse checks see it.
                }
            }
            return super.clicked(mx, my, button);
        }

        @Override
        public boolean dragged(double mx, double my) {
            // A drag keeps following the pointer outside the row, with the value clamped at the
            // track ends.
            if (dragging < 0) return false;
            setLocal(dragging, sliderValue(mx));
            return true;
        }

        @Override
        public boolean released(double mx, double my) {
            if (dragging < 0) return false;
            int dir = dragging;
            // dragging is cleared before the commit, so containerTick can expire the pending value
            // if the server never confirms it.
            dragging = -1;
            commit(dir);
            return true;
        }

        @Override
        protected boolean scrolled(int mx, int my, double amount) {
            int dir = rowAt(mx, my);
            if (dir < 0) return super.scrolled(mx, my, amount);
            // One step per notch, eight with shift held.
            int step = Screen.hasShiftDown() ? 8 : 1;
            // Each notch is sent at once. setLocal clamps so that scrolling stops at 0 or
            // maxWeight.
            setLocal(dir, weight(dir) + (amount > 0 ? step : -step));
            commit(dir);
            return true;
        }

        @Override
        protected void addTooltip(List<Component> lines, int mx, int my) {
            int dir = rowAt(mx, my);
            if (dir < 0) return;
            lines.add(directionName(Direction.from3DDataValue(dir)));
            // A disconnected branch can still hold a weight, so say why it is greyed.
            if (!connected(dir)) {
                lines.add(Component.translatable("gui.shr00mspipes.distributor.not_connected")
                        .withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.translatable("gui.shr00mspipes.distributor.weight", weight(dir), maxWeight()));
            lines.add(Component.translatable("gui.shr00mspipes.distributor.hint").withStyle(ChatFormatting.GRAY));
        }

        @Override
        protected void drawContent(GuiGraphics g, Font font, int mouseX, int mouseY) {
            // Clip the mode name to the tab width.
            String mode = font.plainSubstrByWidth(mode().displayName().getString(), width - MODE_X - 6);
            g.drawString(font, mode, MODE_X, MODE_TOP, tint.text, false);

            // The other modes ignore the weights, so there are no slider rows.
            if (!weighted()) return;

            long total = 0;
            // Only connected faces count toward the total, so the shares match the rows shown.
            for (int d = 0; d < 6; d++) if (connected(d)) total += weight(d);
            int[] dirs = rowDirections();

            if (dirs.length == 0) {
                // Nothing connected: a single placeholder row.
                GuiTextures.inset(g, ROW_X, ROWS_Y, rowW, ROW_H);
                Component none = Component.translatable("gui.shr00mspipes.distributor.none");
                g.drawString(font, font.plainSubstrByWidth(none.getString(), rowW - 6), ROW_X + 3, ROWS_Y + 2, 0xD8D8D8, false);
                return;
            }

            for (int row = 0; row < dirs.length; row++) {
                int d = dirs[row];
                int x = ROW_X, y = ROWS_Y + row * ROW_STEP;
                boolean conn = connected(d);
                GuiTextures.inset(g, x, y, rowW, ROW_H);
                int label = conn ? 0xFFFFFF : 0xD8D8D8;
                Direction side = Direction.from3DDataValue(d);
                String name = directionName(side).getString();
                if (shortNames && !name.isEmpty()) name = name.substring(0, 1);
                g.drawString(font, name, x + 3, y + 2, label, conn);

                ItemStack icon = neighbourIcon(side);
                if (!icon.isEmpty()) {
                    g.pose().pushPose();
                    g.pose().translate(x + iconX, y + 1, 0);
                    // Scales the 16-pixel item down to the 10-pixel ICON_W slot.
                    g.pose().scale(0.625f, 0.625f, 1f);
                    g.renderItem(icon, 0, 0);
                    g.pose().popPose();
                }

                // Hand-drawn slider track, fill and handle, greyed when disconnected.
                int sx = x + sliderX, sy = y + 3;
                if (!conn) g.setColor(0.55f, 0.55f, 0.55f, 1f);
                // The track is drawn as a left part sliderW-2 wide plus a 2-pixel right cap, so it
                // stretches to any slider width.
                g.blit(GuiTextures.WIDGETS, sx, sy, GuiTextures.SLIDER_TRACK_U, GuiTextures.SLIDER_TRACK_V, sliderW - 2, 6);
                g.blit(GuiTextures.WIDGETS, sx + sliderW - 2, sy, 62, GuiTextures.SLIDER_TRACK_V, 2, 6);
                int w = weight(d);
                // The fill starts 2 pixels in and reaches at most sliderW-3 pixels at full weight.
                int fill = (int) Math.round(w / (double) maxWeight() * (sliderW - 3));
                if (fill > 0) g.fill(sx + 2, sy + 2, sx + 2 + fill, sy + 5, conn ? 0xFF4CC24C : 0xFF8A8A8A);
                // The handle's left edge runs from 0 to sliderW-6, so the 6-pixel handle stays on
                // the track.
                int hx = sx + (int) Math.round(w / (double) maxWeight() * (sliderW - 6));
                g.blit(GuiTextures.WIDGETS, hx, y + 1, GuiTextures.SLIDER_HANDLE_U, GuiTextures.SLIDER_HANDLE_V, 6, 10);
                // Reset the tint, or every later draw would stay grey.
                g.setColor(1f, 1f, 1f, 1f);

                // A zero weight shows "-" in a dimmer colour.
                String num = w == 0 ? "-" : Integer.toString(w);
                g.drawString(font, num, x + weightRight - font.width(num), y + 2, w == 0 ? 0xD8D8D8 : label, conn);

                // Percentage share of the connected weight, right-aligned in the row.
                String share = shareText(w, total, conn);
                g.drawString(font, share, x + (rowW - 3) - font.width(share), y + 2, 0xFFFF80, true);
            }
        }
    }
}
