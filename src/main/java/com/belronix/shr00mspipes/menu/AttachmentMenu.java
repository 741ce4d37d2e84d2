/*
 * Builds the one container menu used for every pipe attachment: the server constructor wraps the
 * live attachment in containers and data that read and write it directly, while the client
 * constructor rebuilds the same slot list from fields sent in the open packet. Slots are added in
 * a fixed order (ghost filter grid, optional upgrade slot, then 36 player inventory slots), and
 * the recorded start indices drive click interception, shift-click routing and relayout. Display
 * values reach the screen through one ContainerData of fixed length. The field order written in
 * open must match the read order in the client constructor, or every later field is misread.
 */
package com.belronix.shr00mspipes.menu;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.init.ModMenus;
import com.belronix.shr00mspipes.item.AttachmentUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The single menu type behind every attachment's GUI. The layout is computed from the
 * attachment's feature flags plus its synced filter capacity: an optional ghost filter grid,
 * an optional upgrade slot, then the player inventory. All display state reports through one
 * index-based {@link ContainerData}.
 */
public class AttachmentMenu extends AbstractContainerMenu {

    // Feature flags, shared with the client through the open packet.
    public static final int FLAG_FILTER = 0x01;
    public static final int FLAG_UPGRADE = 0x02;
    public static final int FLAG_REDSTONE = 0x04;
    public static final int FLAG_DISTRIBUTION = 0x08;
    public static final int FLAG_CHANNEL = 0x10;
    public static final int FLAG_DIRECTIONS = 0x20;
    public static final int FLAG_PRIORITY = 0x40;
    /** Auxiliary header element; set for every attachment. */
    public static final int FLAG_AUX = 0x80;

    // ContainerData indices.
    public static final int DATA_REDSTONE = 0;
    public static final int DATA_DISTRIBUTION = 1;
    public static final int DATA_WHITELIST = 2;
    public static final int DATA_COMPONENTS = 3;
    public static final int DATA_TAGS = 4;
    public static final int DATA_MOD = 5;
    public static final int DATA_CHANNEL = 6;
    /** First menuData slot; the next {@value #EXTRA_COUNT} entries pass straight through. */
    public static final int DATA_EXTRA = 7;
    public static final int EXTRA_COUNT = 8;
    /** Next free slot after the extras. */
    public static final int DATA_PRIORITY = DATA_EXTRA + EXTRA_COUNT;
    public static final int DATA_CAPACITY = DATA_PRIORITY + 1;
    public static final int DATA_STATUS = DATA_PRIORITY + 2;
    /**
     * DATA_COUNT works out to 18: seven fixed entries (0..6), eight extras (7..14), then priority
     * at 15, capacity at 16 and status at 17.
     */
    public static final int DATA_COUNT = DATA_PRIORITY + 3;

    /** Opens the menu for the attachment on the given side, if it has one. */
    public static void open(ServerPlayer player, PipeBlockEntity pipe, @Nullable Direction side) {
        PipeAttachment attachment = pipe.getAttachment(side);
        // Returns without opening anything when the side has no attachment or the attachment has
        // no menu.
        if (attachment == null || !attachment.hasMenu()) return;
        Component title = attachment.getType().item().getDescription();
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AttachmentMenu(id, inv, pipe, side), title),
                buf -> {
                    // Written as position, side byte, type id, flags, capacity, which is the order
                    // the client constructor reads them.
                    buf.writeBlockPos(pipe.getBlockPos());
                    // A null side is sent as 6, one past the last 3D data value (0..5). The client
                    // turns any value outside 0..5 back into null.
                    buf.writeByte(side == null ? 6 : side.get3DDataValue());
                    buf.writeResourceLocation(attachment.getType().id());
                    buf.writeVarInt(flagsOf(attachment));
                    // Sending the capacity lets the client lay out its slots correctly before the
                    // first data sync arrives.
                    buf.writeVarInt(attachment.filterSlots());
                });
    }

    /**
     * Maps each capability query to one bit. For example, an attachment with a filter and an
     * upgrade slot gives 0x01 | 0x02 | 0x80 = 0x83.
     */
    public static int flagsOf(PipeAttachment attachment) {
        int flags = 0;
        if (attachment.hasFilter()) flags |= FLAG_FILTER;
        if (attachment.hasUpgradeSlot()) flags |= FLAG_UPGRADE;
        if (attachment.hasRedstoneMode()) flags |= FLAG_REDSTONE;
        if (attachment.hasDistributionMode()) flags |= FLAG_DISTRIBUTION;
        if (attachment.hasChannelSelector()) flags |= FLAG_CHANNEL;
        if (attachment.hasDirectionList()) flags |= FLAG_DIRECTIONS;
        if (attachment.hasPriority()) flags |= FLAG_PRIORITY;
        flags |= FLAG_AUX; // always set
        return flags;
    }

    private final BlockPos pos;
    @Nullable
    private final Direction side;
    private final ResourceLocation typeId;
    private final int flags;
    @Nullable
    private final PipeBlockEntity pipe;
    /**
     * Null on the server when the side has no attachment, and on the client when the local block
     * entity at pos is not a pipe.
     */
    @Nullable
    private final PipeAttachment attachment;
    private final ContainerData data;
    private final Container filterContainer;

    /**
     * -1 means the section was not built. clicked, quickMoveStack and relayout test for this
     * before using the index.
     */
    private int filterStart = -1;
    private int upgradeSlot = -1;
    private int inventoryStart;
    /**
     * Replaced only by relayout, which compares it to the new layout using record equality.
     */
    private AttachmentLayout layout;

    /** Server-side real menu. */
    public AttachmentMenu(int id, Inventory inv, PipeBlockEntity pipe, @Nullable Direction side) {
        super(ModMenus.ATTACHMENT.get(), id);
        PipeAttachment attachment = pipe.getAttachment(side);
        this.pos = pipe.getBlockPos();
        this.side = side;
        this.pipe = pipe;
        this.attachment = attachment;
        // With no attachment the id falls back to "air" and the flags are 0, so only the 36
        // inventory slots get built.
        this.typeId = attachment == null ? ResourceLocation.withDefaultNamespace("air")
                : attachment.getType().id();
        this.flags = attachment == null ? 0 : flagsOf(attachment);
        this.data = attachment == null ? new SimpleContainerData(DATA_COUNT) : new AttachmentData(attachment);
        this.filterContainer = attachment == null ? new SimpleContainer(AttachmentFilter.SIZE)
                : new FilterContainer(attachment);
        Container upgradeContainer = attachment == null ? new SimpleContainer(1) : new UpgradeContainer(attachment);
        // The capacity passed is 0 without an attachment. AttachmentLayout.of ignores it anyway
        // when the filter flag is clear.
        build(inv, upgradeContainer, attachment == null ? 0 : attachment.filterSlots());
    }

    /** Client-side menu built from the open packet. */
    public AttachmentMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.ATTACHMENT.get(), id);
        this.pos = buf.readBlockPos();
        int sideIndex = buf.readByte();
        this.side = sideIndex >= 0 && sideIndex < 6 ? Direction.from3DDataValue(sideIndex) : null;
        this.typeId = buf.readResourceLocation();
        this.flags = buf.readVarInt();
        int capacity = buf.readVarInt();
        // The client looks up its own copy of the block entity, which may be absent or of another
        // type; both cases leave pipe and attachment null.
        this.pipe = inv.player.level().getBlockEntity(pos) instanceof PipeBlockEntity p ? p : null;
        this.attachment = pipe == null ? null : pipe.getAttachment(side);
        this.data = new SimpleContainerData(DATA_COUNT);
        // Seeds the capacity entry so filterCapacity returns the packet value until the server's
        // data sync overwrites it.
        this.data.set(DATA_CAPACITY, capacity);
        this.filterContainer = new SimpleContainer(AttachmentFilter.SIZE);
        build(inv, new SimpleContainer(1), capacity);
    }

    /**
     * Both sides must add slots in the same order so that slot ids match across the network. With
     * filter and upgrade, the filter slots take 0..SIZE-1, the upgrade takes SIZE, and the
     * inventory starts at SIZE+1.
     */
    private void build(Inventory inv, Container upgradeContainer, int capacity) {
        layout = AttachmentLayout.of(flags, capacity);
        if (has(FLAG_FILTER)) {
            filterStart = slots.size();
            for (int i = 0; i < AttachmentFilter.SIZE; i++) {
                // Every filter entry gets a slot even past the capacity. GhostSlot.isActive hides
                // the extra ones by reading filterCapacity at the time it is called.
                addSlot(new GhostSlot(filterContainer, i, layout.filterX(i), layout.filterY(i),
                        this::filterCapacity));
            }
        }
        if (has(FLAG_UPGRADE)) {
            upgradeSlot = slots.size();
            addSlot(new UpgradeSlot(upgradeContainer, layout.upgradeX(), layout.upgradeY()));
        }
        this.inventoryStart = slots.size();
        for (int i = 0; i < 36; i++) {
            addSlot(inventorySlot(inv, i, layout));
        }
        // Registers all DATA_COUNT entries for syncing. On the server, each value is read live
        // from the attachment.
        addDataSlots(data);
    }

    /**
     * Menu positions 0..26 map to inventory indices 9..35 in three rows, and 27..35 map to the
     * hotbar indices 0..8, placed 58 pixels below inventoryY. For example, i=10 gives inventory
     * index 19 at x=26, y=inventoryY+18.
     */
    private static Slot inventorySlot(Inventory inv, int i, AttachmentLayout layout) {
        if (i < 27) {
            return new Slot(inv, i + 9, AttachmentLayout.INVENTORY_X + i % 9 * 18,
                    layout.inventoryY() + i / 9 * 18);
        }
        return new Slot(inv, i - 27, AttachmentLayout.INVENTORY_X + (i - 27) * 18,
                layout.inventoryY() + 58);
    }

    /**
     * Re-lays out all slots for a new filter capacity; does nothing if the layout is unchanged.
     * Inventory slots are rebuilt too because their y shifts with the content height.
     */
    public void relayout(int capacity) {
        AttachmentLayout next = AttachmentLayout.of(flags, capacity);
        // The record equality covers every geometry field, so the method returns early unless some
        // position or size actually changed.
        if (next.equals(layout)) return;
        this.layout = next;

        // Slots are only swapped in place and the list size stays the same, so every recorded
        // index stays valid.
        if (filterStart >= 0) {
            for (int i = 0; i < AttachmentFilter.SIZE; i++) {
                replaceSlot(filterStart + i, new GhostSlot(filterContainer, i, next.filterX(i), next.filterY(i),
                        this::filterCapacity));
            }
        }
        if (upgradeSlot >= 0) {
            Slot old = slots.get(upgradeSlot);
            // Reuses the old slot's container so the upgrade keeps the same backing store.
            replaceSlot(upgradeSlot, new UpgradeSlot(old.container, next.upgradeX(), next.upgradeY()));
        }
        for (int i = 0; i < 36; i++) {
            Slot old = slots.get(inventoryStart + i);
            // The cast holds because every slot from inventoryStart onward was built over the
            // player Inventory.
            replaceSlot(inventoryStart + i, inventorySlot((Inventory) old.container, i, next));
        }
    }

    private void replaceSlot(int index, Slot slot) {
        // A slot added through addSlot gets its index assigned, but a slot set directly into the
        // list does not, so it is assigned here to keep slot.index equal to the slot's list
        // position.
        slot.index = index;
        slots.set(index, slot);
    }

    /** Filter slot count this menu exposes, read from the synced capacity (client-safe). */
    public int filterCapacity() {
        if (!has(FLAG_FILTER)) return 0;
        int synced = data.get(DATA_CAPACITY);
        // A positive synced value is clamped to AttachmentFilter.SIZE. A value of 0, meaning no
        // sync yet or no capacity reported, falls back to the layout's capacity, which
        // AttachmentLayout.of keeps at 1 or more whenever the filter flag is set.
        return synced > 0 ? Math.min(synced, AttachmentFilter.SIZE) : (layout == null ? 0 : layout.capacity());
    }

    public AttachmentLayout layout() {
        return layout;
    }

    /** Accepts a single upgrade item. */
    private static final class UpgradeSlot extends Slot {
        UpgradeSlot(Container container, int x, int y) {
            // The container slot index is always 0, because the upgrade container holds one entry.
            super(container, 0, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof AttachmentUpgradeItem;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    // ---- server-side bridge ----

    /** The player's open menu with that container id while it is still valid, else null. */
    @Nullable
    public static AttachmentMenu validated(ServerPlayer player, int containerId) {
        // Returns the menu only if its type matches, its container id matches the one given, and
        // it still passes stillValid. Otherwise returns null.
        return player.containerMenu instanceof AttachmentMenu menu && menu.containerId == containerId
                && menu.stillValid(player) ? menu : null;
    }

    public void handleAction(ServerPlayer player, int action, int value) {
        // Changes are broadcast only when the attachment's handleAction reports that it handled
        // the action.
        if (attachment != null && attachment.handleAction(player, action, value)) {
            broadcastChanges();
        }
    }

    /** Sets a filter entry directly; the cursor is untouched. */
    public void setGhostSlot(int index, ItemStack stack) {
        // Indices at or past the current capacity are dropped. The write goes through
        // FilterContainer, which marks the attachment dirty.
        if (attachment != null && has(FLAG_FILTER) && index >= 0 && index < filterCapacity()) {
            filterContainer.setItem(index, stack);
            broadcastChanges();
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ghost filter slots are phantom: clicks set a count-1 ghost of the carried item (any
        // stack works) and never move or consume the carried stack. Only the filter-grid range
        // is intercepted — other slots keep normal behavior.
        if (filterStart >= 0 && slotId >= filterStart && slotId < filterStart + AttachmentFilter.SIZE) {
            // Clicks on hidden slots past the capacity are swallowed without any effect.
            if (slotId - filterStart >= filterCapacity()) return;
            // Other click types, such as swaps, throws and drags, fall through to the return below
            // and change nothing.
            if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE
                    || clickType == ClickType.CLONE) {
                ItemStack carried = getCarried();
                // An empty cursor clears the entry, while a non-empty cursor stores a one-item
                // copy.
                filterContainer.setItem(slotId - filterStart,
                        carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            }
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Routing by slot: the upgrade slot goes to the inventory, filter slots do nothing, an
        // upgrade item in the inventory goes to the upgrade slot, and any other inventory item
        // becomes a ghost entry in the filter.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == upgradeSlot) {
            // moveItemStackTo changes the stack in place, searching from the end of the inventory,
            // and returns false when nothing moved.
            if (!moveItemStackTo(stack, inventoryStart, slots.size(), true)) return ItemStack.EMPTY;
        } else if (index < inventoryStart) {
            return ItemStack.EMPTY; // filter slots: nothing to move
        } else if (upgradeSlot >= 0 && stack.getItem() instanceof AttachmentUpgradeItem) {
            if (!moveItemStackTo(stack, upgradeSlot, upgradeSlot + 1, false)) return ItemStack.EMPTY;
        } else if (filterStart >= 0) {
            // Shift-click on an inventory item puts a count-1 ghost copy into the next free
            // filter slot instead of moving the real stack. The stack is never consumed.
            for (int i = 0; i < filterCapacity(); i++) {
                if (filterContainer.getItem(i).isEmpty()) {
                    filterContainer.setItem(i, stack.copyWithCount(1));
                    break;
                }
            }
            // Returning EMPTY stops vanilla's shift-click loop, so one shift-click adds at most
            // one ghost entry.
            return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        // An emptied stack means everything moved, so the slot is cleared. Otherwise the shrunken
        // stack is kept and the slot is marked changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // A non-empty result makes vanilla repeat the quick move while the slot still holds the
        // same item.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always answers true. The server closes the menu if the pipe is gone, if a
        // different attachment instance now occupies the side, or if the player is out of
        // block-entity range.
        if (player.level().isClientSide) return true;
        return pipe != null && attachment != null
                && !pipe.isRemoved()
                && pipe.getAttachment(side) == attachment
                && Container.stillValidBlockEntity(pipe, player);
    }

    // ---- accessors for the screen ----

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public int inventoryY() {
        return layout.inventoryY();
    }

    public int getExtra(int index) {
        // An index from 0 to 7 reads data entries 7 to 14.
        return data.get(DATA_EXTRA + index);
    }

    public int getData(int index) {
        return data.get(index);
    }

    public BlockPos getPos() {
        return pos;
    }

    @Nullable
    public Direction getSide() {
        return side;
    }

    public ResourceLocation getTypeId() {
        return typeId;
    }

    @Nullable
    public PipeAttachment getAttachment() {
        return attachment;
    }

    @Nullable
    public PipeBlockEntity getPipe() {
        return pipe;
    }

    /**
     * -1 when the menu has no filter grid, and the same holds for getUpgradeSlot.
     */
    public int getFilterStart() {
        return filterStart;
    }

    public int getUpgradeSlot() {
        return upgradeSlot;
    }

    public int getInventoryStart() {
        return inventoryStart;
    }

    /** Server-side data backed directly by the attachment's live state. */
    private static final class AttachmentData implements ContainerData {
        private final PipeAttachment attachment;

        private AttachmentData(PipeAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public int get(int index) {
            AttachmentFilter filter = attachment.getFilter();
            // Each index is read afresh on every call, so the menu's change broadcast picks up any
            // live change in the attachment.
            return switch (index) {
                case DATA_REDSTONE -> attachment.getRedstoneMode().ordinal();
                case DATA_DISTRIBUTION -> attachment.getDistributionMode().ordinal();
                case DATA_WHITELIST -> filter.isWhitelist() ? 1 : 0;
                case DATA_COMPONENTS -> filter.isMatchComponents() ? 1 : 0;
                case DATA_TAGS -> filter.isMatchTags() ? 1 : 0;
                case DATA_MOD -> filter.isMatchMod() ? 1 : 0;
                case DATA_CHANNEL -> attachment.getChannel().ordinal();
                case DATA_PRIORITY -> attachment.getPriority();
                // Reports 0 without a filter, in which case filterCapacity falls back to the
                // layout.
                case DATA_CAPACITY -> attachment.hasFilter() ? attachment.filterSlots() : 0;
                case DATA_STATUS -> attachment.isLampLit() ? 1 : 0;
                // Indices from DATA_EXTRA to DATA_COUNT-1 reach menuData as 0..10. Any index
                // outside every case returns 0.
                default -> index >= DATA_EXTRA && index < DATA_COUNT
                        ? attachment.menuData(index - DATA_EXTRA)
                        : 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Read-only: values always mirror the attachment.
        }

        @Override
        public int getCount() {
            // Matches the length of the client's SimpleContainerData so both sides register the
            // same number of data slots.
            return DATA_COUNT;
        }
    }

    /** The attachment's live ghost filter exposed as a Container. */
    private static final class FilterContainer extends SimpleContainer {
        private final PipeAttachment attachment;

        private FilterContainer(PipeAttachment attachment) {
            super(AttachmentFilter.SIZE);
            this.attachment = attachment;
        }

        @Override
        public ItemStack getItem(int index) {
            // Entries live in the attachment's filter. super only sets the size, and its own
            // storage goes unused.
            return attachment.getFilter().getEntry(index);
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            // Each write lands in the attachment's filter and marks the attachment dirty.
            attachment.getFilter().setEntry(index, stack);
            attachment.markDirty(true);
        }

        @Override
        public ItemStack removeItem(int index, int count) {
            // Clears the whole entry whatever count is given, and returns a copy of what it held.
            ItemStack old = getItem(index);
            setItem(index, ItemStack.EMPTY);
            return old.copy();
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            // Delegates to removeItem, so this path also marks the attachment dirty.
            return removeItem(index, 1);
        }

        @Override
        public boolean isEmpty() {
            return attachment.getFilter().isEmpty();
        }
    }

    /**
     * Live view over the attachment's single upgrade slot. Holds real items, not ghost
     * copies; max stack 1.
     */
    private static final class UpgradeContainer extends SimpleContainer {
        private final PipeAttachment attachment;

        private UpgradeContainer(PipeAttachment attachment) {
            super(1);
            this.attachment = attachment;
        }

        @Override
        public ItemStack getItem(int index) {
            // The index is ignored because there is only the attachment's single upgrade.
            return attachment.getUpgrade();
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            attachment.setUpgrade(stack);
        }

        @Override
        public ItemStack removeItem(int index, int count) {
            ItemStack current = attachment.getUpgrade();
            if (current.isEmpty() || count <= 0) return ItemStack.EMPTY;
            // split shrinks the current stack in place and returns the part taken. The write-back
            // that follows stores EMPTY when nothing remains.
            ItemStack taken = current.split(count);
            attachment.setUpgrade(current.isEmpty() ? ItemStack.EMPTY : current);
            return taken;
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            // Hands back the held stack itself and leaves the attachment with EMPTY.
            ItemStack current = attachment.getUpgrade();
            attachment.setUpgrade(ItemStack.EMPTY);
            return current;
        }

        @Override
        public boolean isEmpty() {
            return attachment.getUpgrade().isEmpty();
        }

        @Override
        public int getMaxStackSize() {
            // Matches UpgradeSlot's limit of one item.
            return 1;
        }
    }

}
