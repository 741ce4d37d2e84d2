package com.belronix.shr00mspipes.menu;

import java.util.function.IntSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A phantom filter slot for the attachment menu: its item is a count-1 copy taken from the
 * cursor, and vanilla pickup and placement are blocked. The copy is set by the menu's click
 * interception.
 */
public class GhostSlot extends Slot {

    private final IntSupplier capacity;

    public GhostSlot(Container container, int index, int x, int y, IntSupplier capacity) {
        super(container, index, x, y);
        this.capacity = capacity;
    }

    /** Slots beyond the current filter capacity are inactive. */
    public boolean isActive() {
        // Capacity is read live, so slots switch on and off without being rebuilt.
        return getContainerSlot() < capacity.getAsInt();
    }

    @Override
    public boolean mayPickup(Player player) {
        // The menu's clicked override sets ghost entries itself. These vetoes block vanilla paths,
        // such as moveItemStackTo, from placing or taking real items.
        return false;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }
}
