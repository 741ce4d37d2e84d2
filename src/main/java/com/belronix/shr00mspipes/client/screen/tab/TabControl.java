/*
 * A clickable 18px square placed in tab-local coordinates. SideTab renders it after translating to
 * the tab's corner and hit-tests, clicks and scrolls it with tab-local mouse positions. Its icon,
 * selected state and tooltip are suppliers read on each frame or hover. The visible, active and
 * scroll hooks can be set by chaining after construction.
 */
package com.belronix.shr00mspipes.client.screen.tab;

import com.belronix.shr00mspipes.client.screen.GuiTextures;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoublePredicate;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A toggle in a {@link SideTab}, drawn as an 18px widget frame with its sprite inside. */
public class TabControl {

    final int x;
    final int y;
    private final Supplier<int[]> icon;
    private final BooleanSupplier selected;
    private final Supplier<List<Component>> tooltip;
    private final IntConsumer onClick;
    /**
     * By default the control is always visible and active, and scrolling is not consumed, so the
     * tab passes the scroll on.
     */
    private BooleanSupplier visible = () -> true;
    private BooleanSupplier active = () -> true;
    private DoublePredicate onScroll = delta -> false;

    public TabControl(int x, int y, Supplier<int[]> icon, BooleanSupplier selected,
                      Supplier<List<Component>> tooltip, IntConsumer onClick) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.selected = selected;
        this.tooltip = tooltip;
        this.onClick = onClick;
    }

    public TabControl visibleWhen(BooleanSupplier visible) {
        this.visible = visible;
        return this;
    }

    public TabControl activeWhen(BooleanSupplier active) {
        this.active = active;
        return this;
    }

    public TabControl onScroll(DoublePredicate onScroll) {
        this.onScroll = onScroll;
        return this;
    }

    boolean visible() {
        return visible.getAsBoolean();
    }

    boolean active() {
        return active.getAsBoolean();
    }

    /**
     * Covers the 18 x 18 frame that render draws.
     */
    boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
    }

    void render(GuiGraphics g, boolean hovered) {
        // Widget column priority: inactive, then selected, then hovered, else the plain button.
        int u = !active() ? GuiTextures.BUTTON_DISABLED_U : selected.getAsBoolean() ? GuiTextures.BUTTON_SELECTED_U
                : hovered ? GuiTextures.BUTTON_HOVER_U : GuiTextures.BUTTON_U;
        g.blit(GuiTextures.WIDGETS, x, y, u, GuiTextures.BUTTON_V, 18, 18);
        GuiTextures.icon(g, icon.get(), x + 1, y + 1);
    }

    List<Component> tooltip() {
        return tooltip.get();
    }

    void click(int button) {
        // Only left and right clicks act; other buttons are ignored and play no sound.
        if (button != 0 && button != 1) {
            return;
        }
        // Right click plays slightly lower.
        SideTab.playClick(button == 0 ? 1.0F : 0.85F);
        // The handler receives +1 for a left click and -1 for a right click, which its owners use
        // to step forward or back.
        onClick.accept(button == 0 ? 1 : -1);
    }

    boolean scroll(double delta) {
        return onScroll.test(delta);
    }
}
