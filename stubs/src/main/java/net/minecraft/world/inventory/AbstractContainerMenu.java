// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AbstractContainerMenu: slots, data slots, clicks and sync as this mod uses them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the slots, data slots and cursor stack, sends either the whole state or only the changes
 * through the synchronizer, and carries out clicks on slots. Unlike Minecraft, there are no slot
 * listeners and no item click behaviours such as bundles.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        lastData.add(0);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    // Sends every slot, the cursor and every data value, and remembers them as sent.
    public void sendAllDataToRemote() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack copy = slots.get(i).getItem().copy();
            lastSlots.set(i, copy);
            items.add(copy.copy());
        }
        lastCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataSlots.get(i).get();
            lastData.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, carried.copy(), data);
    }

    // Sends what changed since the last send: slot contents, the cursor, data values.
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (lastData.get(i) != value) {
                lastData.set(i, value);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    // Client side: what the server sent.
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            slots.get(i).set(items.get(i));
        }
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> clickPickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case CLONE -> {
                if (slotId < 0 || !player.getAbilities().instabuild || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
            }
            case SWAP -> clickSwap(slotId, button, player);
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                if (!slot.hasItem() || !slot.mayPickup(player)) return;
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, thrown);
                player.drop(thrown, true);
            }
            // Drag placing and double-click collecting do nothing here, unlike Minecraft.
            default -> {
            }
        }
    }

    private void clickPickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                ItemStack taken = slot.remove(Math.min(amount, inSlot.getMaxStackSize()));
                setCarried(taken);
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                    int amount = Math.min(Math.min(button == 0 ? carried.getCount() : 1, room), carried.getCount());
                    if (amount > 0) {
                        carried.shrink(amount);
                        inSlot.grow(amount);
                        slot.setChanged();
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    setCarried(old);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int amount = Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount());
                if (amount > 0) {
                    ItemStack taken = slot.remove(amount);
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                }
            }
        }
        slot.setChanged();
    }

    // Swaps the slot with a hotbar slot (button 0..8) or the offhand (button 40).
    private void clickSwap(int slotId, int button, Player player) {
        if (slotId < 0 || (button < 0 || button > 8) && button != Inventory.SLOT_OFFHAND) return;
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack hotbar = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (!inSlot.isEmpty() && !slot.mayPickup(player)) return;
        if (!hotbar.isEmpty() && !slot.mayPlace(hotbar)) return;
        // A hotbar stack larger than the slot allows cancels the swap here; Minecraft moves the
        // part that fits.
        if (hotbar.getCount() > slot.getMaxStackSize(hotbar)) return;
        inventory.setItem(button, inSlot);
        slot.setByPlayer(hotbar);
    }

    // Moves as much of stack as fits into slots [start, end): first onto equal stacks, then into empty slots.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.getItem();
                if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
                int amount = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                if (amount > 0) {
                    stack.shrink(amount);
                    target.grow(amount);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        // Keeps filling empty slots until the stack is used up, whereas Minecraft's second pass
        // stops after the first empty slot it fills.
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            int amount = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
            slot.setByPlayer(stack.split(amount));
            moved = true;
        }
        return moved;
    }

    // The menu closes: the cursor's stack goes back to the player.
    public void removed(Player player) {
        // Runs on either side and whether or not the player is alive; Minecraft puts the cursor
        // back only for a server player, and drops it when that player is dead or gone.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
