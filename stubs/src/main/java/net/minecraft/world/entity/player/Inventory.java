// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Slots 0-35 map to main items, 36-39 to armour and 40 to the offhand, found by walking the
 * compartments in order. Placing a stack back tops up the selected slot, the offhand and matching
 * main slots first, then fills empty main slots and drops any rest.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    // Puts the stack back into the inventory; what does not fit is dropped at the player.
    public void placeItemBackInInventory(ItemStack stack) {
        fill(stack);
        if (!stack.isEmpty()) {
            player.drop(stack.copy(), false);
            stack.setCount(0);
        }
    }

    private void fill(ItemStack stack) {
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack there = getItem(slot);
            if (stack.isEmpty()) return;
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int amount = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
                if (amount > 0) {
                    there.grow(amount);
                    stack.shrink(amount);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            }
        }
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot >= 0 ? list.get(slot) : ItemStack.EMPTY;
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = current.split(amount);
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }

    /**
     * Does nothing here, while Minecraft's inventory counts each change.
     */
    @Override
    public void setChanged() {
    }
}
