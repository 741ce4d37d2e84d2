/*
 * Builds a side tab body from top to bottom through chained calls, tracking a cursor y and a
 * running content width as each section is added. Buttons gather into one row, and cycle buttons
 * queue up until a different kind of section flushes them. So endRow, and the width and height
 * queries that call it, place anything still pending. Labels, values and status lines are kept as
 * records and drawn in drawContent, while buttons become TabControls in the inherited control
 * list. Value rows also take hover tooltips and wheel input directly.
 */
package com.belronix.shr00mspipes.client.screen.tab;

import com.belronix.shr00mspipes.client.screen.GuiTextures;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoublePredicate;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * A side tab composed of vertical sections: labels, button rows of {@link TabControl}s, cycle grids,
 * value rows and wrapped status text. Builds them top-down into a child list and reports a size snapshot.
 */
public class SectionTab extends SideTab {

    public static final int PAD = 6;
    private static final int INSET = 5;
    private static final int BUTTON_STEP = 20;
    private static final int ROW_STEP = 20;
    private static final int LABEL_STEP = 10;
    private static final int MIN_WIDTH = 96;
    /** Horizontal pitch of a cycle button. */
    public static final int CYCLE_STEP = 19;

    private final Font font = Minecraft.getInstance().font;
    private final List<Label> labels = new ArrayList<>();
    private final List<Value> values = new ArrayList<>();
    private final List<Status> statuses = new ArrayList<>();
    private final List<Cycle> pendingCycles = new ArrayList<>();
    private int cursorY = HEADER + 1;
    private int rowButtons;
    private int contentWidth;
    private int maxWidth = Integer.MAX_VALUE;
    private int width;

    public SectionTab(String id, Side side, int[] icon, Component title, GuiTextures.Tint tint) {
        super(id, side, icon, title, tint);
        // Seeds the content width with the title, which a right tab draws at HEADER + 1; INSET is
        // subtracted because width() adds it back on both sides.
        this.contentWidth = font.width(title) + HEADER + 1 - INSET;
    }

    private int left() {
        return INSET;
    }

    /**
     * Caps the width used to break consecutive cycle buttons into rows.
     */
    public SectionTab maxWidth(int maxWidth) {
        // Read only when queued cycle buttons are laid out, so it must be set before the cycles it
        // should affect are flushed.
        this.maxWidth = maxWidth;
        return this;
    }

    public SectionTab label(Component text) {
        // Flushing first puts any pending button row or cycle grid above the label.
        endRow();
        labels.add(new Label(text, cursorY));
        contentWidth = Math.max(contentWidth, font.width(text));
        cursorY += LABEL_STEP;
        return this;
    }

    public TabControl button(Supplier<int[]> icon, BooleanSupplier selected, Supplier<List<Component>> tooltip, IntConsumer onClick) {
        // Only queued cycles are flushed, not the button row, so consecutive buttons share a row
        // at a 20px pitch.
        layoutCycles();
        TabControl control = new TabControl(left() + rowButtons * BUTTON_STEP, cursorY, icon, selected, tooltip, onClick);
        controls.add(control);
        rowButtons++;
        // Right edge of the last button measured from the inset: three buttons end at 5 + 40 + 18
        // = 63, giving 58.
        contentWidth = Math.max(contentWidth, rowButtons * BUTTON_STEP - (INSET - 3));
        return control;
    }

    /**
     * A cycle button is a toggle button carrying its own choice list: the held icon is the current
     * choice's, the tooltip shows the whole list with the current one marked, and left click selects
     * next or right click previous (both wrapping). Consecutive ones are laid out together as a grid
     * fitted to the {@link #maxWidth}.
     */
    public SectionTab cycle(Component title, int count, IntSupplier current, IntFunction<int[]> icon,
                            IntFunction<Component> name, IntConsumer select) {
        // Closes any open button row, then queues the cycle so that layoutCycles places it later.
        endButtons();
        pendingCycles.add(new Cycle(title, count, current, icon, name, select));
        return this;
    }

    /** The free-floating variant of {@link #cycle}, for callers that place controls themselves. */
    public static TabControl cycleControl(int x, int y, Component title, int count, IntSupplier current,
                                          IntFunction<int[]> icon, IntFunction<Component> name, IntConsumer select) {
        return new Cycle(title, count, current, icon, name, select).control(x, y);
    }

    public SectionTab endRow() {
        // A button call flushes cycles and a cycle call ends the button row, so at most one of the
        // two is pending here.
        endButtons();
        layoutCycles();
        return this;
    }

    private void endButtons() {
        if (rowButtons > 0) {
            cursorY += ROW_STEP;
            rowButtons = 0;
        }
    }

    private void layoutCycles() {
        int n = pendingCycles.size();
        if (n == 0) {
            return;
        }
        // Rows are balanced rather than filled. With maxWidth 100, fit is 91 / 19 = 4, so five
        // cycles need two rows and perRow becomes 3, laid out as 3 + 2. An unset maxWidth puts
        // everything on one row.
        int fit = Math.max(1, (maxWidth - INSET * 2 + 1) / CYCLE_STEP);
        int rows = (n + fit - 1) / fit;
        int perRow = (n + rows - 1) / rows;
        for (int i = 0; i < n; i++) {
            controls.add(pendingCycles.get(i).control(
                    left() + (i % perRow) * CYCLE_STEP, cursorY + (i / perRow) * ROW_STEP));
        }
        contentWidth = Math.max(contentWidth, Math.min(n, perRow) * CYCLE_STEP - 1);
        cursorY += rows * ROW_STEP;
        pendingCycles.clear();
    }

    /**
     * A numeric value with [-] and [+] buttons either side of an inset number: click steps by one,
     * hold shift for tens, scroll steps too, and right click either button restores {@code reset}.
     * With an {@code icon}, everything after it is indented past the icon.
     * {@code tooltip} is consulted on hover, so it may reflect live state.
     */
    public SectionTab value(int[] icon, IntSupplier value, int reset, IntConsumer change, Supplier<List<Component>> tooltip) {
        endRow();
        int y = cursorY;
        // With an icon, the minus button, number and plus button shift right by 19 so the icon
        // fits in front of them.
        int x = left() + (icon != null ? BUTTON_STEP - 1 : 0);
        TabControl minus = new TabControl(x, y, () -> GuiTextures.MINUS,
                () -> false, tooltip, dir -> change.accept(dir > 0 ? value.getAsInt() - step() : reset));
        TabControl plus = new TabControl(x + 58, y, () -> GuiTextures.PLUS,
                () -> false, tooltip, dir -> change.accept(dir > 0 ? value.getAsInt() + step() : reset));
        // Shared by both buttons and the whole value row; a positive delta steps up, and the
        // scroll is always reported as consumed.
        DoublePredicate wheel = delta -> {
            change.accept(value.getAsInt() + (delta > 0 ? step() : -step()));
            return true;
        };
        minus.onScroll(wheel);
        plus.onScroll(wheel);
        controls.add(minus);
        controls.add(plus);
        // The number inset spans x + 19 to x + 57, between the two 18px buttons; the hit box
        // starts at the row's left edge, so it also covers the icon.
        values.add(new Value(icon, left(), x + 19, y, 38, value, tooltip, wheel));
        contentWidth = Math.max(contentWidth, x + 76 - left());
        cursorY += ROW_STEP;
        return this;
    }

    public SectionTab value(IntSupplier value, int reset, IntConsumer change, Supplier<List<Component>> tooltip) {
        return value(null, value, reset, change, tooltip);
    }

    private static int step() {
        return Screen.hasShiftDown() ? 10 : 1;
    }

    public SectionTab status(Supplier<Component> text, int lines) {
        endRow();
        // Reserves a fixed count of 10px lines plus 2px. The text is fetched and wrapped only when
        // drawing, and lines beyond the reservation are not drawn.
        statuses.add(new Status(cursorY, lines, text));
        cursorY += lines * LABEL_STEP + 2;
        return this;
    }

    @Override
    public int width() {
        endRow();
        // The width is cached on the first call, so sections added later still change the height
        // but no longer widen the tab; the minimum of 96 keeps the cached value non-zero.
        if (width == 0) {
            this.width = Math.max(MIN_WIDTH, contentWidth + 2 * INSET);
        }
        return width;
    }

    @Override
    public int height() {
        endRow();
        return cursorY + 3;
    }

    @Override
    protected void drawContent(GuiGraphics g, Font font, int mouseX, int mouseY) {
        for (Label label : labels) {
            g.drawString(font, label.text, left(), label.y, tint.label, false);
        }
        for (Value value : values) {
            if (value.icon != null) {
                GuiTextures.icon(g, value.icon, value.iconX + 1, value.y + 1);
            }
            GuiTextures.inset(g, value.x, value.y + 1, value.w, 16);
            String text = Integer.toString(value.value.getAsInt());
            // Centres the number in the inset: a 12px string in the 38px inset starts 13px in.
            g.drawString(font, text, value.x + (value.w - font.width(text)) / 2, value.y + 5, 0xFFFFFF, true);
        }
        // Status text wraps to the fixed tab width inside both insets, so long text gains lines
        // rather than widening the tab.
        int textWidth = width() - 2 * INSET;
        for (Status status : statuses) {
            List<FormattedCharSequence> lines = font.split(status.text.get(), textWidth);
            for (int i = 0; i < Math.min(status.lines, lines.size()); i++) {
                g.drawString(font, lines.get(i), left(), status.y + i * LABEL_STEP, tint.text, false);
            }
        }
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        for (Value value : values) {
            // The base tab calls this only when no visible control is hovered, so it covers the
            // icon and number areas of a value row.
            if (value.contains(mouseX, mouseY)) {
                lines.addAll(value.tooltip.get());
            }
        }
    }

    @Override
    protected boolean scrolled(int mouseX, int mouseY, double delta) {
        for (Value value : values) {
            if (value.contains(mouseX, mouseY)) {
                return value.wheel.test(delta);
            }
        }
        return super.scrolled(mouseX, mouseY, delta);
    }

    // -------------------------------------------------------------------- builder records

    private record Label(Component text, int y) {
    }

    private record Value(int[] icon, int iconX, int x, int y, int w, IntSupplier value,
                         Supplier<List<Component>> tooltip, DoublePredicate wheel) {
        boolean contains(int mouseX, int mouseY) {
            // 18px tall to match the buttons, running from the icon column to the right edge of
            // the number inset.
            return mouseX >= iconX && mouseX < x + w && mouseY >= y && mouseY < y + 18;
        }
    }

    private record Status(int y, int lines, Supplier<Component> text) {
    }

    private record Cycle(Component title, int count, IntSupplier current, IntFunction<int[]> icon,
                         IntFunction<Component> name, IntConsumer select) {

        TabControl control(int x, int y) {
            return new TabControl(x, y,
                    () -> icon.apply(Mth.clamp(current.getAsInt(), 0, count - 1)),
                    () -> false, this::tooltip, dir -> select.accept(Math.floorMod(current.getAsInt() + dir, count)));
        }

        /** The choice list with the current one marked. */
        List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            int now = current.getAsInt();
            lines.add(title);
            for (int i = 0; i < count; i++) {
                // Each line gets its own copied component. Unselected lines take two spaces so
                // their names align with the marked one.
                MutableComponent option = name.apply(i).copy();
                lines.add(i == now
                        ? Component.literal("> ").append(option).withStyle(ChatFormatting.YELLOW)
                        : Component.literal("  ").append(option).withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.translatable("gui.shr00mspipes.cycle.hint").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }
    }
}
