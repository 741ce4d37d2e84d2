/*
 * Draws an 18x18 button whose background shows the disabled, hovered or normal state. Its 16x16
 * icon and tooltip come from suppliers read on every frame, so the owner can change them without
 * rebuilding the widget. A left press reaches onClick through onPress with 1. A right click is
 * caught in mouseClicked and passed as -1.
 */
package com.belronix.shr00mspipes.client.screen;

import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * An 18x18 icon button that also handles right click: left click passes 1 to
 * the handler, right click passes -1.
 */
public class IconButton extends AbstractButton {

    /**
     * Read on every render. It must return a two-element u, v array, such as those in GuiTextures.
     */
    private final Supplier<int[]> icon;
    private final Supplier<Component> tooltip;
    private final IntConsumer onClick;
    /**
     * Holds the last tooltip text applied. It is null until the first render, so the first frame
     * always sets a tooltip.
     */
    private Component lastTooltip;

    public IconButton(int x, int y, Supplier<int[]> icon, Supplier<Component> tooltip,
                      IntConsumer onClick) {
        super(x, y, 18, 18, Component.empty());
        this.icon = icon;
        this.tooltip = tooltip;
        this.onClick = onClick;
    }

    @Override
    public void onPress() {
        onClick.accept(1);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 1 is the right button. It is handled here only when the widget is active, visible
        // and under the cursor, and returning true consumes the click. Other buttons go to the
        // superclass, which leads to onPress for a left click.
        if (button == 1 && active && visible && isMouseOver(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onClick.accept(-1);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Disabled takes priority over hover, so an inactive button never shows the hover art,
        // even when focused.
        int u = !active ? GuiTextures.BUTTON_DISABLED_U
                : isHoveredOrFocused() ? GuiTextures.BUTTON_HOVER_U : GuiTextures.BUTTON_U;
        graphics.blit(GuiTextures.WIDGETS, getX(), getY(), u, GuiTextures.BUTTON_V, 18, 18);
        int[] uv = icon.get();
        // The icon is offset one pixel on each side, which centres 16 px art in the 18 px frame.
        graphics.blit(GuiTextures.WIDGETS, getX() + 1, getY() + 1, uv[0], uv[1], 16, 16);
        // Rebuild the tooltip only when its text changes.
        Component text = tooltip.get();
        if (!text.equals(lastTooltip)) {
            lastTooltip = text;
            setTooltip(Tooltip.create(text));
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
