// Stand-in for NeoForge 21.1's net.neoforged.neoforge.items.wrapper.InvWrapper: only the members this mod calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Implements only IItemHandler, while NeoForge's InvWrapper is an IItemHandlerModifiable with
 * setStackInSlot.
 */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!inv.canPlaceItem(slot, stack)) return stack;
        ItemStack existing = inv.getItem(slot);
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(existing, stack)) return stack;
            room -= existing.getCount();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) {
            int now = existing.isEmpty() ? moved : existing.getCount() + moved;
            inv.setItem(slot, stack.copyWithCount(now));
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        ItemStack existing = inv.getItem(slot);
        if (existing.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, existing.getCount());
        ItemStack result = existing.copyWithCount(taken);
        if (!simulate) {
            int left = existing.getCount() - taken;
            // Writes the remainder with setItem, where NeoForge calls the container's removeItem,
            // so an overridden removeItem is not used here.
            inv.setItem(slot, left == 0 ? ItemStack.EMPTY : existing.copyWithCount(left));
            inv.setChanged();
        }
        return result;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.canPlaceItem(slot, stack);
    }
}
