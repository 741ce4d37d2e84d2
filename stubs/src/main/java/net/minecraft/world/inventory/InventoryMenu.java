// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.InventoryMenu: the player's own menu (main slots and offhand, no crafting grid).
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only main slots 0-35 and offhand 36, no crafting or armour slots, and shift-click moves
 * nothing.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
        }
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
