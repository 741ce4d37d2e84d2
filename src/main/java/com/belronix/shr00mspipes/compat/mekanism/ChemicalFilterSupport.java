/*
 * Lets attachment filters match Mekanism chemical stacks. register hands AttachmentFilter a
 * matcher for ChemicalStack resources. The matcher reads the filter entry item's chemical
 * capability and checks each non-empty tank against the resource with the filter's holderMatches.
 */
package com.belronix.shr00mspipes.compat.mekanism;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.world.item.ItemStack;

/**
 * Lets attachment filters match chemicals (Mekanism) - an entry matches if its
 * {@link IChemicalHandler} holds a chemical matching the resource.
 */
public final class ChemicalFilterSupport {

    private ChemicalFilterSupport() {
    }

    public static void register() {
        // Must be called for filters to test ChemicalStack resources with entryMatches.
        AttachmentFilter.registerMatcher(ChemicalStack.class, ChemicalFilterSupport::entryMatches);
    }

    private static boolean entryMatches(AttachmentFilter filter, ItemStack entry, ChemicalStack resource) {
        if (resource.isEmpty()) {
            return false;
        }
        // An entry item with no chemical capability cannot match.
        var handler = entry.getCapability(MekanismCompat.CHEMICAL_ITEM);
        if (handler == null) return false;
        // The first non-empty tank that matches ends the search.
        for (int tank = 0; tank < handler.getChemicalTanks(); tank++) {
            ChemicalStack contained = handler.getChemicalInTank(tank);
            if (!contained.isEmpty()
                && filter.holderMatches(contained.getChemicalHolder(), resource.getChemicalHolder())) {
                return true;
            }
        }
        return false;
    }
}
