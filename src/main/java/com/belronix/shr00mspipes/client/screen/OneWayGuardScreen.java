/*
 * Shows and toggles a one-way guard's direction, read from menu extra slot 0, where any non-zero
 * value means inward. The settings tab cycles between two states and sends ACTION_DIRECTION with
 * the chosen index. renderContent draws the current direction as an icon and label centred in the
 * content area.
 */
package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.attachment.guard.OneWayGuardAttachment;
import com.belronix.shr00mspipes.client.screen.tab.SectionTab;
import com.belronix.shr00mspipes.menu.AttachmentMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class OneWayGuardScreen extends AttachmentScreen {

    public OneWayGuardScreen(AttachmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private boolean inward() {
        return menu.getExtra(0) != 0;
    }

    @Override
    protected void addSettings(SectionTab tab) {
        // State 1 means inward and 0 means outward, consistently across the getter, the icon
        // mapper and the name mapper.
        tab.cycle(Component.translatable("gui.shr00mspipes.section.one_way_guard"),
                2, () -> inward() ? 1 : 0,
                i -> i == 1 ? GuiTextures.GUARD_IN : GuiTextures.GUARD_OUT,
                i -> OneWayGuardAttachment.directionName(i == 1),
                i -> send(OneWayGuardAttachment.ACTION_DIRECTION, i));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        Component state = OneWayGuardAttachment.directionName(inward());
        // The text starts 22 px right of x, after the icon drawn at x + 1. The inset adds 4 px on
        // each side, so 40 px of text gives a 62 px block inside a 70 px inset.
        int w = 22 + font.width(state);
        int x = leftPos + (imageWidth - w) / 2;
        int y = topPos + layout.contentY() + (layout.contentH() - 18) / 2;
        GuiTextures.inset(graphics, x - 4, y - 2, w + 8, 22);
        GuiTextures.icon(graphics, inward()
                ? GuiTextures.GUARD_IN : GuiTextures.GUARD_OUT, x + 1, y + 1);
        graphics.drawString(font, state, x + 22, y + 5, 0x1F5FA8, false);
    }
}
