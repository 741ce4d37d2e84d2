/*
 * Adapts Mekanism ChemicalStack and IChemicalHandler to the ResourceOps operations that
 * BufferedNetwork and the gas pipe units use. The boolean simulate flag is turned into Mekanism's
 * Action. fill and drain report only what moved, and filterMatches reads chemicals held inside
 * filter entry items. saveKind and loadKind store only a chemical's identity, never its amount.
 */
package com.belronix.shr00mspipes.compat.mekanism;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;
import com.belronix.shr00mspipes.channel.flow.ResourceOps;

import java.util.Set;
import java.util.stream.Collectors;

import mekanism.api.Action;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/**
 * Chemical stack operations for the buffered gas pipes, on Mekanism's {@link IChemicalHandler}.
 */
final class GasOps implements ResourceOps<ChemicalStack, IChemicalHandler> {

    /**
     * Stateless, so GasNetwork, GasPipeUnit and its exposed handlers all share this one instance.
     */
    static final GasOps INSTANCE = new GasOps();

    private GasOps() {
    }

    private static Action action(boolean simulate) {
        return simulate ? Action.SIMULATE : Action.EXECUTE;
    }

    @Override
    public ChemicalStack empty() {
        return ChemicalStack.EMPTY;
    }

    @Override
    public boolean isEmpty(ChemicalStack stack) {
        return stack.isEmpty();
    }

    @Override
    public long amount(ChemicalStack stack) {
        return stack.getAmount();
    }

    @Override
    public ChemicalStack copy(ChemicalStack kind, long amount) {
        // An empty kind or an amount of zero or less gives EMPTY, never a zero-sized stack.
        return kind.isEmpty() || amount <= 0 ? ChemicalStack.EMPTY : kind.copyWithAmount(amount);
    }

    @Override
    public boolean same(ChemicalStack a, ChemicalStack b) {
        return ChemicalStack.isSameChemical(a, b);
    }

    @Override
    public long fill(IChemicalHandler handler, ChemicalStack stack, boolean simulate) {
        if (stack.isEmpty()) return 0;
        // The handler gets a copy and returns the leftover. Offering 1000 with 250 left over
        // reports 750 moved, and the result is clamped so it is never negative.
        ChemicalStack remainder = handler.insertChemical(stack.copy(), action(simulate));
        return Math.max(0, stack.getAmount() - remainder.getAmount());
    }

    @Override
    public ChemicalStack drain(IChemicalHandler handler, ChemicalStack request, boolean simulate) {
        if (request.isEmpty()) return ChemicalStack.EMPTY;
        // A drain that returns a different chemical than requested counts as nothing drained.
        ChemicalStack drained = handler.extractChemical(request.copy(), action(simulate));
        return drained.isEmpty() || !ChemicalStack.isSameChemical(drained, request)
            ? ChemicalStack.EMPTY : drained;
    }

    @Override
    public int tanks(IChemicalHandler handler) {
        return handler.getChemicalTanks();
    }

    @Override
    public ChemicalStack inTank(IChemicalHandler handler, int tank) {
        return handler.getChemicalInTank(tank);
    }

    @Override
    public Component displayName(ChemicalStack kind) {
        return kind.getTextComponent();
    }

    @Override
    public boolean filterMatches(AttachmentFilter filter, ChemicalStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // An entry matches if any chemical it holds matches the stack.
        boolean found = false;
        // Slots are scanned in order, and the first matching chemical ends both loops.
        for (int slot = 0; slot < AttachmentFilter.SIZE; slot++) {
            ItemStack entry = filter.getEntry(slot);
            if (entry.isEmpty()) continue;
            IChemicalHandler handler = entry.getCapability(MekanismCompat.CHEMICAL_ITEM, null);
            if (handler == null) continue;
            for (int tank = 0; tank < handler.getChemicalTanks(); tank++) {
                ChemicalStack contained = handler.getChemicalInTank(tank);
                if (!contained.isEmpty() && entryMatches(filter, contained, stack)) {
                    found = true;
                    break;
                }
            }
            if (found) break;
        }
        // A whitelist passes on a match and a blacklist passes on no match. For example, a
        // blacklist with a match gives true == false, so the stack is rejected.
        return found == filter.isWhitelist();
    }

    private static boolean entryMatches(AttachmentFilter filter, ChemicalStack entry, ChemicalStack stack) {
        // Mod matching compares the registry namespaces of the two chemicals.
        if (filter.isMatchMod()
            && namespace(entry.getChemicalHolder()).equals(namespace(stack.getChemicalHolder()))) {
            return true;
        }
        if (filter.isMatchTags()) {
            // Collect the entry's tags once so each of the stack's tags is a set lookup.
            Set<TagKey<Chemical>> tags = entry.getTags().collect(Collectors.toSet());
            // An entry with no tags skips the stream over the stack's tags.
            if (!tags.isEmpty() && stack.getTags().anyMatch(tags::contains)) {
                return true;
            }
        }
        // When mod and tag matching don't apply or fail, only the identical chemical matches.
        return ChemicalStack.isSameChemical(entry, stack);
    }

    private static String namespace(Holder<?> holder) {
        return holder.unwrapKey().map(key -> key.location().getNamespace()).orElse("");
    }

    @Override
    public long maxTransfer() {
        // These operations put no cap on a single transfer.
        return Long.MAX_VALUE;
    }

    @Override
    public CompoundTag saveKind(ChemicalStack kind, HolderLookup.Provider registries) {
        // The kind is saved at amount 1, so only its identity is kept. A save that isn't a
        // compound becomes an empty compound, which loadKind reads back as EMPTY.
        Tag chemical = kind.copyWithAmount(1).save(registries);
        return chemical instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public ChemicalStack loadKind(CompoundTag saved, HolderLookup.Provider registries) {
        // An empty compound stands for "no kind" and loads as EMPTY.
        if (saved.isEmpty()) return ChemicalStack.EMPTY;
        // parseOptional - an unknown chemical loads as empty instead of failing.
        return ChemicalStack.parseOptional(registries, saved);
    }
}
