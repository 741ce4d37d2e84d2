/*
 * Adds vacuum details to the inherited info lines, with the range read from menu extra slot 0.
 */
package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.menu.AttachmentMenu;
import com.belronix.shr00mspipes.util.ModCompat;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class VacuumScreen extends AttachmentScreen {

    public VacuumScreen(AttachmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected List<Component> infoLines() {
        List<Component> lines = super.infoLines();
        // Inserting at index 1 keeps the first inherited line on top. This needs the inherited
        // list to be modifiable and to already hold at least one line.
        if (ModCompat.mekanismLoaded()) {
            lines.add(1, Component.translatable("gui.shr00mspipes.info.vacuum_gas"));
        }
        lines.add(Component.translatable("gui.shr00mspipes.vacuum.range", menu.getExtra(0)));
        return lines;
    }
}
