package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.item.AttachmentUpgradeItem;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Base for attachments occupying a pipe face (a {@code side}) or the Centre
 * (a {@code null} side).
 * <p>
 * Subclasses override {@link #save}/{@link #load} to add their own settings,
 * calling {@code super}.
 */
public abstract class PipeAttachment {

    /*
     * Action identifiers handled by handleAction.
     */
    public static final int ACTION_REDSTONE = 0;
    /**
     * handleAction switches on these values, so each must stay distinct.
     */
    public static final int ACTION_DISTRIBUTION = 1;
    public static final int ACTION_WHITELIST = 2;
    public static final int ACTION_MATCH_COMPONENTS = 3;
    public static final int ACTION_MATCH_TAGS = 4;
    public static final int ACTION_MATCH_MOD = 5;
    public static final int ACTION_CHANNEL = 6;
    public static final int ACTION_PRIORITY = 7;
    /** Base for type-specific actions. */
    public static final int ACTION_CUSTOM = 100;

    /** Destination priority range. */
    public static final int MIN_PRIORITY = -100;
    public static final int MAX_PRIORITY = 100;

    protected final AttachmentType<?> type;
    protected final PipeBlockEntity pipe;
    @Nullable
    protected final Direction side;

    protected RedstoneMode redstoneMode = RedstoneMode.ALWAYS;
    protected DistributionMode distributionMode = DistributionMode.NEAREST;
    /** The channel this attachment works on (ignored without a {@link #hasChannelSelector()}). */
    protected TransferChannel channel;
    protected final AttachmentFilter filter = new AttachmentFilter(this::filterSlots);
    protected ItemStack upgrade = ItemStack.EMPTY;
    /** Destination preference; only meaningful with {@link #hasPriority()}. */
    protected int priority;

    protected PipeAttachment(AttachmentType<?> type, PipeBlockEntity pipe, @Nullable Direction side) {
        this.type = type;
        this.pipe = pipe;
        this.side = side;
        // The default is the first channel of the pipe type, so the type must list at least one
        // channel, or next() throws.
        this.channel = pipe.getVariant().type().channels().iterator().next();
    }

    // ---- lifecycle ----

    /** Server tick. Default: nothing. */
    public void tick() {
    }

    /** Client visual tick. Default: nothing. */
    public void clientTick() {
    }

    /**
     * A small state index the renderer uses to pick a model variant; sent to
     * clients with {@link #saveClient}.
     */
    public int renderState() {
        return 0;
    }

    /**
     * Bulk routing: whether this is a valid drain destination for {@code channel}.
     * Default: yes.
     */
    public boolean isDestination(TransferChannel channel) {
        return true;
    }

    /**
     * Single-resource delivery: whether this endpoint can accept one moving
     * {@code resource}. Default: yes.
     */
    public boolean acceptsDelivery(TransferChannel channel, Object resource) {
        return true;
    }

    /**
     * Path control: whether a plain pipe may carry {@code resource} through or
     * out of this endpoint. Default: yes.
     */
    public boolean allowsPassage(TransferChannel channel, Object resource) {
        return true;
    }

    /**
     * Path control for a flow in a given direction. Default: {@link #allowsPassage}.
     */
    public boolean allowsFlow(TransferChannel channel, Object resource, boolean outward) {
        return allowsPassage(channel, resource);
    }

    /**
     * Whether this <i>face</i> extracts into the pipe. Default: follows
     * destination status. Override where pulling behaves differently from
     * pushing.
     */
    public boolean acceptsInput(TransferChannel channel) {
        return isDestination(channel);
    }

    /**
     * Context-aware wrench use. Return {@code true} if wrenching was consumed
     * by this attachment; return {@code false} to fall through to the default
     * pipe handling.
     */
    public boolean onWrench(ServerPlayer player) {
        return false;
    }

    /**
     * Whether this endpoint's on-lamp should be lit (see {@link #isRedstoneActive()}).
     * Default: redstone-gating only.
     */
    public boolean isLampLit() {
        return isRedstoneActive();
    }

    /**
     * Whether this face attachment blocks the pipe from connecting on its side.
     * Default: no.
     */
    public boolean blocksPipeConnection() {
        return false;
    }

    // ---- capabilities ----

    /** Whether this attachment opens a configuration menu in-world. Default: yes. */
    public boolean hasMenu() {
        return true;
    }

    /** Whether this attachment shows the redstone mode button. Default: yes. */
    public boolean hasRedstoneMode() {
        return true;
    }

    /** Whether this attachment shows the filter grid. Default: yes. */
    public boolean hasFilter() {
        return true;
    }

    /** Whether this attachment shows the distribution mode button. Default: no. */
    public boolean hasDistributionMode() {
        return false;
    }

    /** Whether this attachment shows an upgrade slot. Default: yes. */
    public boolean hasUpgradeSlot() {
        return true;
    }

    /** Whether this attachment shows per-direction toggles. Default: no. */
    public boolean hasDirectionList() {
        return false;
    }

    /**
     * A type-specific menu value (e.g. a progress fraction scaled to an
     * integer). Default: 0.
     */
    public int menuData(int index) {
        return 0;
    }

    // ---- priority ----

    /** Whether this attachment shows a priority control. Default: no. */
    public boolean hasPriority() {
        return false;
    }

    /** The stored priority, or {@code 0} when priority is not configurable. */
    public int getPriority() {
        // A priority loaded from a save still reads as 0 unless hasPriority() is true.
        return hasPriority() ? priority : 0;
    }

    /** Sets and clamps the priority, then notifies listeners. */
    public void setPriority(int value) {
        // For example, 250 becomes 100 and -300 becomes -100.
        int clamped = Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, value));
        // An unchanged value returns early, with no dirty mark, sync or notification.
        if (clamped == priority) return;
        priority = clamped;
        markDirty(true);
        onPriorityChanged();
    }

    /** Called after the priority changes. Default: notifies the pipe of a settings change. */
    protected void onPriorityChanged() {
        pipe.onAttachmentSettingsChanged();
    }

    /** Destination preference. Default: 0. */
    public int destinationPriority() {
        return 0;
    }

    /**
     * Destination priority of the attachment on {@code side}, or 0 when there
     * is none or it works on another channel.
     */
    public static int destinationPriority(PipeBlockEntity pipe, Direction side, TransferChannel channel) {
        PipeAttachment attachment = pipe.getAttachment(side);
        // An attachment working on a different channel counts as 0, just like an empty face.
        return attachment != null && attachment.worksOn(channel) ? attachment.destinationPriority() : 0;
    }

    // ---- channel ----

    /** Whether this face attachment picks which channel it works on. */
    public boolean hasChannelSelector() {
        // The Centre never selects a channel. Only face attachments on a universal pipe type do.
        return side != null && pipe.getVariant().type().isUniversal();
    }

    /** Whether this is the Centre attachment (which has no face). */
    public boolean isCentre() {
        return side == null;
    }

    // ---- menu ----

    /**
     * Applies one of the standard {@code ACTION_*} menu actions.
     *
     * @return whether the action applied (and the menu should sync)
     */
    public boolean handleAction(ServerPlayer player, int actionId, int value) {
        switch (actionId) {
            case ACTION_REDSTONE -> redstoneMode = RedstoneMode.byIndex(value);
            case ACTION_DISTRIBUTION -> distributionMode = DistributionMode.byIndex(value);
            case ACTION_CHANNEL -> {
                TransferChannel requested = TransferChannel.byIndex(value);
                // Reject a channel the pipe cannot carry rather than silently clamping it.
                if (!pipe.getVariant().type().carries(requested)) return false;
                channel = requested;
                // The pipe is notified because the channel decides which flows this attachment
                // takes part in.
                pipe.onAttachmentSettingsChanged();
            }
            case ACTION_PRIORITY -> {
                if (!hasPriority()) return false;
                setPriority(value);
                return true; // setPriority marks dirty and syncs internally.
            }
            case ACTION_WHITELIST -> filter.setWhitelist(value != 0);
            case ACTION_MATCH_COMPONENTS -> filter.setMatchComponents(value != 0);
            case ACTION_MATCH_TAGS -> filter.setMatchTags(value != 0);
            case ACTION_MATCH_MOD -> filter.setMatchMod(value != 0);
            // Unknown ids return false without marking dirty; subclasses handle their own ids.
            default -> {
                return false;
            }
        }
        // Every accepted standard action is saved and pushed to clients.
        markDirty(true);
        return true;
    }

    /**
     * The attachment's status lines, in display order. Subclass information is
     * added by overriding {@link #appendStatus}.
     */
    public final void appendInfo(List<Component> lines) {
        appendStatus(lines);
        if (hasChannelSelector()) {
            lines.add(Component.translatable("gui.shr00mspipes.channel",
                    Component.translatable("gui.shr00mspipes.channel." + channel.id())));
        }
        if (hasRedstoneMode()) {
            lines.add(Component.translatable("gui.shr00mspipes.redstone", redstoneMode.displayName()));
        }
        if (hasDistributionMode()) {
            lines.add(Component.translatable("gui.shr00mspipes.distribution", distributionMode.displayName()));
        }
        if (hasPriority()) {
            lines.add(Component.translatable("gui.shr00mspipes.priority", getPriority()));
        }
        if (hasFilter()) {
            int rules = 0;
            // Only the first 36 filter entries are counted, whatever filterSlots() returns.
            for (int i = 0; i < AttachmentFilter.SIZE; i++) {
                if (!filter.getEntry(i).isEmpty()) rules++;
            }
            // An empty whitelist gets its own message, apart from the no-filter case.
            String key = rules == 0
                    ? (filter.isWhitelist() ? "info.shr00mspipes.filter.empty_whitelist" : "info.shr00mspipes.filter.none")
                    : (filter.isWhitelist() ? "info.shr00mspipes.filter.whitelist" : "info.shr00mspipes.filter.blacklist");
            lines.add(Component.translatable(key, rules));
        }
        if (hasUpgradeSlot()) {
            lines.add(upgrade.isEmpty()
                    ? Component.translatable("info.shr00mspipes.upgrade.none")
                    : Component.translatable("info.shr00mspipes.upgrade", upgrade.getHoverName()));
        }
    }

    /** Type-specific status lines, appended before the shared ones. Default: none. */
    protected void appendStatus(List<Component> lines) {
    }

    // ---- accessors ----

    public AttachmentType<?> getType() {
        return type;
    }

    public PipeBlockEntity getPipe() {
        return pipe;
    }

    /** The face occupied, or {@code null} for the Centre. */
    @Nullable
    public Direction getSide() {
        return side;
    }

    @Nullable
    public Level getLevel() {
        return pipe.getLevel();
    }

    public RedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    public DistributionMode getDistributionMode() {
        return distributionMode;
    }

    /** The channel this attachment works on (see {@link #worksOn}). */
    public TransferChannel getChannel() {
        return channel;
    }

    /**
     * Whether this attachment works on {@code channel}: always without a
     * channel selector, otherwise only on its selected channel.
     */
    public boolean worksOn(TransferChannel channel) {
        // Without a selector, the stored channel is ignored and every channel matches.
        return !hasChannelSelector() || this.channel == channel;
    }

    public AttachmentFilter getFilter() {
        return filter;
    }

    /** The installed upgrade, or an empty stack. */
    public ItemStack getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(ItemStack stack) {
        this.upgrade = stack;
        markDirty(true);
    }

    /** Filter grid size, grown by the installed upgrade. */
    public int filterSlots() {
        // An installed upgrade does not enlarge the grid when the attachment has no upgrade slot.
        return ServerConfig.filterSlots(hasUpgradeSlot() ? upgradeLevel() : 0);
    }

    /** The installed upgrade's level, or 0 without one. */
    public int upgradeLevel() {
        // Any item that is not an AttachmentUpgradeItem counts as level 0.
        return upgrade.getItem() instanceof AttachmentUpgradeItem item ? item.level() : 0;
    }

    /** Operation-rate multiplier granted by the installed upgrade. */
    public double speedMultiplier() {
        return ServerConfig.upgradeSpeedMultiplier(upgradeLevel());
    }

    /** Quantity multiplier per operation granted by the installed upgrade. */
    public double amountMultiplier() {
        return ServerConfig.upgradeAmountMultiplier(upgradeLevel());
    }

    /** Whether {@link #redstoneMode} currently permits this to act. */
    public boolean isRedstoneActive() {
        Level level = getLevel();
        // This check comes first, so without a level even ALWAYS reports inactive.
        if (level == null) return false;
        // Attachments without a redstone control are always active.
        if (!hasRedstoneMode() || redstoneMode == RedstoneMode.ALWAYS) return true;
        if (redstoneMode == RedstoneMode.NEVER) return false;
        // For the remaining modes, the pipe's power state decides.
        return redstoneMode.allows(pipe.isPowered());
    }

    // ---- drops ----

    public List<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        drops.add(new ItemStack(type.item()));
        // The upgrade is copied so the drop does not share the installed stack.
        if (!upgrade.isEmpty()) drops.add(upgrade.copy());
        return drops;
    }

    /** Marks the host dirty; {@code sync} also pushes the state to clients. */
    public void markDirty(boolean sync) {
        pipe.setChanged();
        if (sync) pipe.syncToClients();
    }

    // ---- persistence ----

    /** Persists all state. Subclasses override, calling {@code super}, to add their own. */
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        // The type id is written first, ahead of the shared settings.
        tag.putString("type", type.id().toString());
        tag.putString("redstone", redstoneMode.id());
        tag.putString("distribution", distributionMode.id());
        tag.putString("channel", channel.id());
        tag.put("filter", filter.save(registries));
        if (!upgrade.isEmpty()) tag.put("upgrade", upgrade.save(registries));
        // A priority of 0 is omitted, and getInt reads a missing key as 0, so it round-trips.
        if (priority != 0) tag.putInt("priority", priority);
    }

    /** Reads back what {@link #save} wrote. */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing or unknown id falls back to the given default.
        redstoneMode = parse(RedstoneMode.values(), tag.getString("redstone"), RedstoneMode.ALWAYS);
        distributionMode = parse(DistributionMode.values(), tag.getString("distribution"), DistributionMode.NEAREST);
        // The fallback is the current channel, so an unreadable value leaves it unchanged.
        TransferChannel stored = parse(TransferChannel.values(), tag.getString("channel"), channel);
        // A channel this pipe cannot carry is ignored.
        if (pipe.getVariant().type().carries(stored)) channel = stored;
        filter.load(tag.getCompound("filter"), registries);
        // An absent upgrade means none, not "leave whatever was here".
        upgrade = tag.contains("upgrade") ? ItemStack.parseOptional(registries, tag.getCompound("upgrade")) : ItemStack.EMPTY;
        // Clamped on read so a hand-edited or stale save can't land outside the range.
        priority = Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, tag.getInt("priority")));
    }

    /** Client sync data: the full {@link #save} plus {@code render_state}. */
    public void saveClient(CompoundTag tag, HolderLookup.Provider registries) {
        save(tag, registries);
        // The cast keeps only the low byte, so render states above 127 wrap; for example, 200
        // becomes -56.
        tag.putByte("render_state", (byte) renderState());
    }

    /** Applies {@link #saveClient} data. Default: {@link #load}. */
    public void loadClient(CompoundTag tag, HolderLookup.Provider registries) {
        // By default render_state is not read back here.
        load(tag, registries);
    }

    /** Resolves a stored id to its enum constant, falling back to a default for unknown ids. */
    private static <E extends Enum<E>> E parse(E[] values, String id, E fallback) {
        for (E value : values) {
            // Each enum matches on its own id(); any other enum matches on its constant name.
            String key = value instanceof RedstoneMode r ? r.id()
                    : value instanceof DistributionMode d ? d.id()
                    : value instanceof TransferChannel c ? c.id() : value.name();
            if (key.equals(id)) return value;
        }
        return fallback;
    }
}
