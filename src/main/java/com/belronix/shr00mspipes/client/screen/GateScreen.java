/*
 * Shows whether a gate attachment is open or closed, reading the state from the menu's extra value
 * 0, as an icon and a green or red label centred in the content strip. It also adds a hint line to
 * the info panel.
 */
package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.menu.AttachmentMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class GateScreen extends AttachmentScreen {

    public GateScreen(AttachmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private boolean open() {
        // Any nonzero value counts as open; only zero counts as closed.
        return menu.getExtra(0) != 0;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        boolean open = open();
        Component state = Component.translatable(open
                ? "gui.shr00mspipes.gate.open" : "gui.shr00mspipes.gate.closed");
        // The group is 22 pixels of icon column plus the label, so a 40-pixel label gives w = 62,
        // which is centred as a whole.
        int w = 22 + font.width(state);
        int x = leftPos + (imageWidth - w) / 2;
        int y = topPos + layout.contentY() + (layout.contentH() - 18) / 2;
        // The inset pads the group by 4 pixels on each side and 2 above.
        GuiTextures.inset(graphics, x - 4, y - 2, w + 8, 22);
        GuiTextures.icon(graphics, open ? GuiTextures.GATE_OPEN : GuiTextures.GATE_CLOSED, x + 1, y + 1);
        graphics.drawString(font, state, x + 22, y + 5,
                open ? 0x2E8B2E : 0xB02020, false);
    }

    @Override
    protected List<Component> infoLines() {
        List<Component> lines = super.infoLines();
        // Appended after the base lines, so the hint always comes last.
        lines.add(Component.translatable("gui.shr00mspipes.gate.hint"));
        return lines;
    }
}
