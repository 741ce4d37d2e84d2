/*
 * Connects pipes to Mekanism's chemical system. registerCapabilities answers chemical lookups on
 * pipe block entities with whatever the pipe exposes on its GAS channel, and createGasUnit builds
 * the gas unit for one pipe. The three dev helpers look up a handler on any block through the
 * block capability, then fill it, probe it or total its contents. They use only the registry and
 * the handler API, so they work the same on pipes and on other blocks.
 */
package com.belronix.shr00mspipes.compat.mekanism;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.init.ModBlockEntities;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Mekanism chemical integration: gas pipe units, the chemical capability of pipes and dev helpers.
 */
public final class MekanismCompat {

    /**
     * Uses the same id and handler type as Mekanism's sided block capability, so lookups through
     * it reach Mekanism's handlers as well as the pipes registered below; a null side is the
     * unsided query.
     */
    public static final BlockCapability<IChemicalHandler, @Nullable Direction> CHEMICAL_BLOCK =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"),
                    IChemicalHandler.class);

    /**
     * Item-side counterpart with no context object, under the same id and handler type.
     */
    public static final ItemCapability<IChemicalHandler, @Nullable Void> CHEMICAL_ITEM =
            ItemCapability.createVoid(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"),
                    IChemicalHandler.class);

    private MekanismCompat() {
    }

    /**
     * Returns a new GasPipeUnit bound to the given pipe on every call; nothing is cached here.
     */
    public static PipeUnit createGasUnit(PipeBlockEntity pipe) {
        return new GasPipeUnit(pipe);
    }

    /// Dev helper: insert {@code amount} of {@code gasId} into the first handler of the targeted block
    /// (unsided first, then each side) that accepts any; returns the amount actually stored (0 = nothing accepted).
    public static long devFill(ServerLevel level, BlockPos pos, String gasId, long amount) {
        // ResourceLocation.parse throws on an id with invalid characters, so a malformed gasId
        // fails here instead of returning 0; an id without a namespace resolves under minecraft.
        Optional<Holder.Reference<Chemical>> holder =
                MekanismAPI.CHEMICAL_REGISTRY.getHolder(ResourceLocation.parse(gasId));
        // An unknown id and the registry's empty chemical both give 0 before any handler is
        // touched, so no empty stack is ever inserted.
        if (holder.isEmpty() || holder.get().is(MekanismAPI.EMPTY_CHEMICAL_KEY)) return 0;
        // Index -1 queries the unsided handler; 0 to 5 then map through from3DDataValue to down,
        // up, north, south, west and east in that order.
        for (int i = -1; i < 6; i++) {
            IChemicalHandler handler = level.getCapability(CHEMICAL_BLOCK, pos,
                    i < 0 ? null : Direction.from3DDataValue(i));
            if (handler == null) continue;
            // insertChemical returns the part it refused, so for example amount 1000 with 400
            // refused gives stored 600.
            long stored = amount - handler.insertChemical(new ChemicalStack(holder.get(), amount), Action.EXECUTE).getAmount();
            // The first handler that takes anything ends the search; later sides are not tried,
            // and a handler that refuses everything falls through to the next side.
            if (stored > 0) return stored;
        }
        return 0;
    }

    /// Dev helper: "in/out" Mekanism capability probe of one face.
    public static String devProbe(ServerLevel level, BlockPos pos, @Nullable Direction side) {
        // Result is "-" when the face has no handler, otherwise "insertable/extractable" for a
        // 1000 mB test, for example "1000/0" for an empty tank that only accepts input.
        IChemicalHandler handler = level.getCapability(CHEMICAL_BLOCK, pos, side);
        if (handler == null) return "-";
        Optional<Holder.Reference<Chemical>> gas =
                MekanismAPI.CHEMICAL_REGISTRY.getHolder(ResourceLocation.parse("mekanism:hydrogen"));
        // Simulated insert of 1000 mB of hydrogen; the left side reads -1 when hydrogen is not
        // registered, and the chemical type matters, since a handler may refuse hydrogen but
        // accept other chemicals.
        long in = gas.isEmpty() ? -1
                : 1000 - handler.insertChemical(new ChemicalStack(gas.get(), 1000), Action.SIMULATE).getAmount();
        // Simulated extract of up to 1000 mB of any chemical; nothing is moved by either probe.
        long out = handler.extractChemical(1000, Action.SIMULATE).getAmount();
        return in + "/" + out;
    }

    /// Dev helper: total chemical amount inside the targeted block (-1 = no handler).
    public static long devAmount(ServerLevel level, BlockPos pos) {
        // Same search order as devFill: the unsided handler first, then each side until one is
        // found.
        IChemicalHandler handler = level.getCapability(CHEMICAL_BLOCK, pos, null);
        for (int i = 0; handler == null && i < 6; i++) {
            handler = level.getCapability(CHEMICAL_BLOCK, pos, Direction.from3DDataValue(i));
        }
        if (handler == null) return -1;
        long total = 0;
        // Sums every tank regardless of chemical type, so 0 means a handler exists but is empty,
        // unlike -1.
        for (int i = 0, tanks = handler.getChemicalTanks(); i < tanks; i++) {
            total += handler.getChemicalInTank(i).getAmount();
        }
        return total;
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // A pipe whose GAS channel exposes nothing, or something that is not a chemical handler,
        // answers null for that side, so neighbours see no chemical capability there.
        event.registerBlockEntity(CHEMICAL_BLOCK, ModBlockEntities.PIPE.get(),
                (pipe, side) -> pipe.getExposedCapability(
                        TransferChannel.GAS, side) instanceof IChemicalHandler handler
                        ? handler : null);
    }
}
