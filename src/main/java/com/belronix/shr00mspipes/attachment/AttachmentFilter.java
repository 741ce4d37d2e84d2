package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.Shr00msPipes;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;

/**
 * An item slot filter for items and fluids, also matching other resource types through
 * registered {@link ResourceMatcher}s.
 */
public class AttachmentFilter {

    /**
     * Slot count of every filter. Slot indexes are saved as a byte, so this must stay at or below
     * 127.
     */
    public static final int SIZE = 36;

    /**
     * Strategy for testing non item resources against the filter, keyed by the resource's class in
     * {@link #MATCHERS}.<br>
     * <br>
     *  Lets optional mod integrations register their own matching without this class referencing them.
     */
    @FunctionalInterface
    public interface ResourceMatcher<R> {

        /**
         * @param filter the filter being tested, for its match settings
         * @param entry  the non empty filter slot to test
         * @param resource the resource to match, of the type this matcher was registered for
         *
         * @return true when {@code entry} matches {@code resource}
         */
        boolean entryMatches(AttachmentFilter filter, ItemStack entry, R resource);
    }

    /**
     * Keyed by exact resource class. A concurrent map lets a matcher be registered from a static
     * initialiser while other threads read.
     */
    private static final Map<Class<?>, ResourceMatcher<?>> MATCHERS = new ConcurrentHashMap<>();

    /**
     * @param <R>      the type of the resource being matched
     * @param type     the resource class under which the matcher is registered
     * @param matcher  the matching strategy to register
     */
    public static <R> void registerMatcher(Class<R> type, ResourceMatcher<R> matcher) {
        MATCHERS.put(type, matcher);
    }

    /**
     * Tests any resource against this filter. Items and fluids use their own matching, numbers
     * always pass, other types use their registered matcher, and types without a matcher pass
     * only a blacklist.
     *
     * @param resource the resource to match
     *
     * @return true when the resource is allowed by this filter
     */
    public boolean matchesResource(Object resource) {
        if (resource instanceof ItemStack stack) return matches(stack);
        if (resource instanceof FluidStack stack) return matches(stack);
        // Numbers pass in both modes, whatever the entries hold.
        if (resource instanceof Number) return true;

        // The raw type lets the resource be passed to a matcher stored as a wildcard. An exact
        // class hit wins. Otherwise the first registered supertype in map iteration order is used,
        // and that order is not defined when types overlap.
        ResourceMatcher matcher = MATCHERS.get(resource.getClass());
        if (matcher == null) {
            for (Map.Entry<Class<?>, ResourceMatcher<?>> entry : MATCHERS.entrySet()) {
                if (entry.getKey().isInstance(resource)) {
                    matcher = entry.getValue();
                    break;
                }
            }
        }
        // With no matcher, a blacklist lets the resource through and a whitelist rejects it, as an
        // empty filter would.
        if (matcher == null) return !whitelist;

        boolean found = false;
        for (ItemStack entry : active()) {
            if (!entry.isEmpty() && matcher.entryMatches(this, entry, resource)) {
                found = true;
                break;
            }
        }
        // Whitelist passes on a hit and blacklist passes on a miss. A hit with blacklist mode
        // gives true == false, so the resource is rejected.
        return found == whitelist;
    }

    static {
        // chemical filters live in the optional Mekanism compatibility package, registered
        // reflectively so the Mekanism classes are loaded only with the mod installed
        if (ModList.get() != null && ModList.get().isLoaded("mekanism")) {
            // LinkageError is caught as well, because a missing or mismatched class surfaces as an
            // error. Either way filtering carries on without chemical matching.
            try {
                Class.forName("com.belronix.shr00mspipes.compat.mekanism.ChemicalFilterSupport")
                     .getMethod("register").invoke(null);
            } catch (ReflectiveOperationException | LinkageError oops) {
                Shr00msPipes.LOG.warn("Could not register chemical filter matching", oops);
            }
        }
    }

    /**
     * Always SIZE long, holding EMPTY rather than null. Slots beyond the capacity keep their
     * contents.
     */
    private final NonNullList<ItemStack> entries = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * Read on every call, so a capacity change takes effect without resizing the entries.
     */
    private final IntSupplier capacity;
    private boolean whitelist;
    private boolean matchComponents;
    private boolean matchTags;

    /**
     * A filter that always offers all {@link #SIZE} slots.
     */
    public AttachmentFilter() {
        this(() -> SIZE);
    }

    /**
     * A filter whose offered slot count follows the given supplier.
     *
     * @param capacity the number of slots to offer, clamped to {@link #SIZE}
     */
    public AttachmentFilter(IntSupplier capacity) {
        this.capacity = capacity;
    }

    /**
     *  The number of slots this filter offers, from 0 to {@link #SIZE}<br>
     * <br>
     *  Contents behind the capacity are kept, just ignored until it grows again.
     */
    public int capacity() {
        // Clamped to 0 to SIZE, so a supplier giving 40 yields 36 and one giving -3 yields 0.
        return Math.max(0, Math.min(SIZE, capacity.getAsInt()));
    }

    /**
     * The slots currently offered.
     */
    private List<ItemStack> active() {
        // A view over the entries, not a copy, rebuilt with the current capacity each call.
        return entries.subList(0, capacity());
    }

    private boolean matchMod;

    /**
     * Tests a stack against the filter.<br>
     * <br>
     *  An empty filter is pass all for a blacklist and pass none for a whitelist.
     */
    public boolean matches(ItemStack stack) {
        // An empty stack fails in both modes, even against a blacklist.
        if (stack.isEmpty()) return false;
        boolean found = false;
        for (ItemStack entry : active()) {
            if (!entry.isEmpty() && entryMatches(entry, stack)) {
                found = true;
                break;
            }
        }
        return found == whitelist;
    }

    /** Matches an item by mod, shared tag or item, optionally also comparing components. */
    private boolean entryMatches(ItemStack entry, ItemStack stack) {
        // Mod and tag matches return before the item check, so they pass regardless of components.
        if (matchMod && namespace(entry.getItemHolder()).equals(namespace(stack.getItemHolder()))) return true;
        if (matchTags && sharesTag(entry.getItemHolder(), stack.getItemHolder())) return true;
        if (!ItemStack.isSameItem(entry, stack)) return false;
        return !matchComponents || ItemStack.isSameItemSameComponents(entry, stack);
    }

    /**
     * Tests a fluid against the filter, with an empty filter passing all for a blacklist and none
     * for a whitelist. Each slot holds a fluid carrying item, so fluid and item filters share their
     * entries.
     */
    public boolean matches(FluidStack stack) {
        if (stack.isEmpty()) return false;
        boolean found = false;
        for (ItemStack entry : active()) {
            if (entry.isEmpty()) continue;
            // Entries holding no fluid are skipped, so plain item entries never match a fluid.
            FluidStack entryFluid = FluidUtil.getFluidContained(entry).orElse(FluidStack.EMPTY);
            if (!entryFluid.isEmpty() && fluidMatches(entryFluid, stack)) {
                found = true;
                break;
            }
        }
        return found == whitelist;
    }

    /** Mirrors the item matching modes of {@link #entryMatches(ItemStack, ItemStack)}. */
    private boolean fluidMatches(FluidStack entry, FluidStack stack) {
        if (matchMod && namespace(entry.getFluidHolder()).equals(namespace(stack.getFluidHolder()))) return true;
        if (matchTags && sharesTag(entry.getFluidHolder(), stack.getFluidHolder())) return true;
        if (!FluidStack.isSameFluid(entry, stack)) return false;
        return !matchComponents || FluidStack.isSameFluidSameComponents(entry, stack);
    }

    /**
     * Tests whether two registry holders match under the current matching modes. Exposed for
     * {@link ResourceMatcher} implementations of other registries.<br>
     * <br>
     *  Holders match by mod or by a shared tag when those modes are on, and otherwise only when
     * they refer to the same object.
     *
     * @param <T>      the registry element type
     * @param entry    the filter entry
     * @param resource the resource holder being matched
     *
     * @return true when {@code entry} matches {@code resource} under the active modes
     */
    public <T> boolean holderMatches(Holder<T> entry, Holder<T> resource) {
        if (matchMod && namespace(entry).equals(namespace(resource))) return true;
        if (matchTags && sharesTag(entry, resource)) return true;
        // No component comparison here, unlike items and fluids.
        return entry.is(resource);
    }

    /** Reads the namespace of the registry object a holder refers to, or the empty string. */
    private static String namespace(Holder<?> holder) {
        return holder.unwrapKey().map(k -> k.location().getNamespace()).orElse("");
    }

    /** Tests whether two holders carry at least one tag in common. */
    private static <T> boolean sharesTag(Holder<T> first, Holder<T> second) {
        // The first holder's tags are gathered once so each tag of the second costs one set
        // lookup.
        Set<TagKey<T>> tags = first.tags().collect(Collectors.toSet());
        if (tags.isEmpty()) return false;
        return second.tags().anyMatch(tags::contains);
    }

    /** True when no active slot holds an item. */
    public boolean isEmpty() {
        return active().stream().allMatch(ItemStack::isEmpty);
    }

    /** Number of active slots holding an item. */
    public int count() {
        return (int) active().stream().filter(stack -> !stack.isEmpty()).count();
    }

    /** Number of stored items hidden by a reduced capacity, waiting for it to return. */
    public int inactiveCount() {
        // These entries are still saved and loaded, and become active again when the capacity
        // grows.
        return (int) entries.subList(capacity(), SIZE).stream().filter(stack -> !stack.isEmpty()).count();
    }

    /** The entry in the given slot, empty outside the active slots. */
    public ItemStack getEntry(int index) {
        return (index >= 0 && index < capacity()) ? entries.get(index) : ItemStack.EMPTY;
    }

    /** The stored entry in the given slot, empty out of range. */
    public ItemStack getStoredEntry(int index) {
        return (index >= 0 && index < SIZE) ? entries.get(index) : ItemStack.EMPTY;
    }

    /** Sets the entry in the given slot, storing only a count one ghost copy. */
    public void setEntry(int index, ItemStack stack) {
        // Writes outside the active slots are ignored, so hidden slots can be filled only by load.
        if (index < 0 || index >= capacity()) return;

        // Stored as a separate count one copy, so later changes to the caller's stack do not reach
        // the filter.
        entries.set(index, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    /** True when  the filter is a whitelist, false when  it is a blacklist. */
    public boolean isWhitelist() {
        return whitelist;
    }

    /** Switches between the whitelist and blacklist modes. */
    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    /** Whether matching also compares data components. */
    public boolean isMatchComponents() {
        return matchComponents;
    }

    public void setMatchComponents(boolean matchComponents) {
        this.matchComponents = matchComponents;
    }

    /**
     *  Whether an entry also matches items sharing a tag with itself. Lets one filter stand for a
     * whole family of related items, such as the logs of every wood.<br>
     * <br>
     *  Applies to items and fluids alike, fluids comparing their own tags.
     */
    public boolean isMatchTags() {
        return matchTags;
    }

    public void setMatchTags(boolean matchTags) {
        this.matchTags = matchTags;
    }

    /** Whether an entry also matches items of the same mod. */
    public boolean isMatchMod() {
        return matchMod;
    }

    public void setMatchMod(boolean matchMod) {
        this.matchMod = matchMod;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("whitelist", whitelist);
        tag.putBoolean("match_components", matchComponents);
        tag.putBoolean("match_tags", matchTags);
        tag.putBoolean("match_mod", matchMod);

        ListTag list = new ListTag();
        // All SIZE slots are saved, including those hidden by a reduced capacity.
        for (int i = 0; i < SIZE; ++i) {
            ItemStack entry = entries.get(i);
            if (entry.isEmpty()) continue;

            CompoundTag entryTag = (CompoundTag) entry.save(registries);
            entryTag.putByte("slot", (byte) i);
            list.add(entryTag);
        }
        tag.put("entries", list);
        return tag;
    }

    /** Missing toggle keys read as off. */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        whitelist = tag.getBoolean("whitelist");
        matchComponents = tag.getBoolean("match_components");
        matchTags = tag.getBoolean("match_tags");
        matchMod = tag.getBoolean("match_mod");

        // Cleared first so slots absent from the tag end up empty instead of keeping old contents.
        for (int i = 0; i < SIZE; ++i) entries.set(i, ItemStack.EMPTY);

        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag entryTag = list.getCompound(i);
            // A missing slot key reads as 0. The byte is sign extended, so corrupt values become
            // negative and are skipped.
            int slot = entryTag.getByte("slot");
            if (slot < 0 || slot >= SIZE) continue;
            // Fills any stored slot regardless of the current capacity.
            entries.set(slot, ItemStack.parseOptional(registries, entryTag));
        }
    }
}
