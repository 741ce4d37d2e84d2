/*
 * Registers three test chemicals into Mekanism's chemical registry and binds a fuel tag to two of
 * them. It also sets up a chemical tank block and three canister items, and the same Tank class
 * serves the chemical handler capability for both. The constructor does all of this only when
 * mekanism is loaded. Otherwise the chemical holders stay null and none of the deferred registers
 * reach the mod bus. Tests call placeTank to put a filled tank into a TestWorld, stack to build
 * amounts, and canisterOf to get the canister item that matches a chemical holder.
 */
package com.belronix.shr00mspipes;

import java.util.List;
import java.util.Map;

import mekanism.api.Action;
import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalBuilder;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mekanism's side for the gas tests, only while mekanism is present: chemicals registered (and tagged) in its
 * registry, a one-tank chemical tank block and canister items (one per chemical) exposing its capabilities.
 */
@Mod(TestChemicals.ID)
public final class TestChemicals {
    public static final String ID = "pipes_test_chemicals";
    /**
     * The c:fuels tag in the chemical registry gets members only when the constructor binds it, to
     * hydrogen and ethene but not to oxygen.
     */
    public static final TagKey<Chemical> FUEL = TagKey.create(MekanismAPI.CHEMICAL_REGISTRY_NAME, ResourceLocation.fromNamespaceAndPath("c", "fuels"));
    /**
     * Filled by the constructor and compared by identity in canisterOf; they stay null when
     * mekanism is absent.
     */
    public static Holder<Chemical> hydrogen, oxygen, ethene;
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
    public static final DeferredBlock<Block> TANK = BLOCKS.register("chemical_tank", TankBlock::new);
    /**
     * The type is built lazily from TANK.get(), so it can only be resolved after the block
     * register has run.
     */
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankEntity>> TANK_TYPE =
            TYPES.register("chemical_tank", () -> BlockEntityType.Builder.of(TankEntity::new, TANK.get()).build(null));
    /**
     * One item per chemical, registered as <chemical>_canister; which chemical a canister holds
     * depends only on which of these three items it is.
     */
    private static final DeferredItem<Item> HYDROGEN = canister("hydrogen"), OXYGEN = canister("oxygen"), ETHENE = canister("ethene");

    public TestChemicals(IEventBus modBus) {
        // Without mekanism, its registry and capability classes aren't used, so nothing at all is
        // registered.
        if (!ModList.get().isLoaded("mekanism")) return;
        hydrogen = chemical("mekanism", "hydrogen");
        oxygen = chemical("mekanism", "oxygen");
        ethene = chemical("othermod", "ethene");
        ((MappedRegistry<Chemical>) MekanismAPI.CHEMICAL_REGISTRY).bindTags(Map.of(FUEL, List.of(hydrogen, ethene)));
        // The registers are attached only after the chemicals exist and only when mekanism is
        // present, so the tank block, its type and the canisters are absent from a game without
        // it.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TYPES.register(modBus);
        // Mekanism's capabilities, by its own ids
        ResourceLocation handler = ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler");
        // Both capabilities are created under Mekanism's own chemical_handler id, so lookups by
        // that id find these handlers.
        modBus.addListener((RegisterCapabilitiesEvent event) -> {
            // The side is ignored, so every face of a tank block returns the entity's single Tank.
            event.registerBlockEntity(BlockCapability.createSided(handler, IChemicalHandler.class), TANK_TYPE.get(), (be, side) -> be.tank);
            // Each lookup on a canister builds a new Tank of 1000 filled with 1000 of its
            // chemical, so every query sees a full canister; an item other than the hydrogen and
            // oxygen canisters falls through to ethene.
            event.registerItem(ItemCapability.createVoid(handler, IChemicalHandler.class),
                    (stack, ctx) -> new Tank(1000, stack.is(HYDROGEN.get()) ? hydrogen : stack.is(OXYGEN.get()) ? oxygen : ethene, 1000),
                    HYDROGEN.get(), OXYGEN.get(), ETHENE.get());
        });
    }

    private static Holder<Chemical> chemical(String namespace, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        Registry.register(MekanismAPI.CHEMICAL_REGISTRY, id, new Chemical(ChemicalBuilder.builder(
                ResourceLocation.fromNamespaceAndPath(namespace, "chemical/" + path))));
        // getHolder finds the entry only once it is registered, which is why register comes first.
        return MekanismAPI.CHEMICAL_REGISTRY.getHolder(id).orElseThrow();
    }

    private static DeferredItem<Item> canister(String chemical) {
        return ITEMS.register(chemical + "_canister", () -> new Item(new Item.Properties()));
    }

    public static ChemicalStack stack(Holder<Chemical> chemical, long amount) {
        return new ChemicalStack(chemical, amount);
    }

    public static ItemStack canisterOf(Holder<Chemical> chemical) {
        // Matches by reference against the holders set in the constructor; any other holder, null
        // included, gives the ethene canister.
        return new ItemStack(chemical == hydrogen ? HYDROGEN.get() : chemical == oxygen ? OXYGEN.get() : ETHENE.get());
    }

    /** Places a tank holding {@code amount} of the chemical (none when null). */
    public static Tank placeTank(TestWorld world, BlockPos pos, Holder<Chemical> chemical, long amount) {
        // Placing the block creates its TankEntity, whose empty tank of 10,000 is then read back
        // through the level.
        world.place(pos, TANK.get());
        Tank tank = ((TankEntity) world.level.getBlockEntity(pos)).tank;
        // A null chemical leaves the tank empty; otherwise the amount is written directly, not
        // through insertChemical, so the input flag doesn't apply.
        if (chemical != null) tank.stored = stack(chemical, amount);
        return tank;
    }

    static final class TankBlock extends Block implements EntityBlock {
        TankBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new TankEntity(pos, state);
        }
    }

    static final class TankEntity extends BlockEntity {
        /**
         * Every placed tank starts empty with a capacity of 10,000.
         */
        final Tank tank = new Tank(10_000, null, 0);

        TankEntity(BlockPos pos, BlockState state) {
            super(TANK_TYPE.get(), pos, state);
        }
    }

    /** One tank of a fixed capacity holding one chemical at a time; {@code input} false makes it an output tank. */
    public static final class Tank implements IChemicalHandler {
        final long capacity;
        /**
         * Every write below replaces this stack rather than changing it in place.
         */
        public ChemicalStack stored = ChemicalStack.EMPTY;
        /**
         * Only insertChemical checks this flag; extraction works either way.
         */
        public boolean input = true;

        Tank(long capacity, Holder<Chemical> chemical, long amount) {
            this.capacity = capacity;
            if (chemical != null) stored = stack(chemical, amount);
        }

        public long amount() {
            return stored.getAmount();
        }

        @Override
        public int getChemicalTanks() {
            // There is only one tank, so every method ignores the tank index.
            return 1;
        }

        @Override
        public ChemicalStack getChemicalInTank(int tank) {
            return stored;
        }

        @Override
        public void setChemicalInTank(int tank, ChemicalStack stack) {
            stored = stack;
        }

        @Override
        public long getChemicalTankCapacity(int tank) {
            return capacity;
        }

        @Override
        public boolean isValid(int tank, ChemicalStack stack) {
            // Accepts anything; insertChemical does its own check that the chemical matches.
            return true;
        }

        @Override
        public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
            // The stack comes back whole when this is an output tank, when the stack is empty, or
            // when the tank holds another chemical; an empty tank accepts any chemical.
            if (!input || stack.isEmpty() || !stored.isEmpty() && !ChemicalStack.isSameChemical(stored, stack)) return stack;
            // Moves what fits: with capacity 10,000, 9,800 stored and 500 offered, moved is 200.
            long moved = Math.min(stack.getAmount(), capacity - stored.getAmount());
            // A simulation computes the same remainder but leaves stored untouched.
            if (action.execute() && moved > 0) stored = stack.copyWithAmount(stored.getAmount() + moved);
            // The remainder, 300 in the example above, or a zero amount when everything fitted.
            return stack.copyWithAmount(stack.getAmount() - moved);
        }

        @Override
        public ChemicalStack extractChemical(int tank, long amount, Action action) {
            // Takes no more than is stored: asking for 500 when 300 is stored gives 300.
            long moved = Math.min(amount, stored.getAmount());
            // A zero or negative request, or an empty tank, gives EMPTY and changes nothing.
            if (moved <= 0) return ChemicalStack.EMPTY;
            ChemicalStack out = stored.copyWithAmount(moved);
            // Only EXECUTE shrinks the tank; a simulation returns the same out stack.
            if (action.execute()) stored = stored.copyWithAmount(stored.getAmount() - moved);
            return out;
        }
    }
}
