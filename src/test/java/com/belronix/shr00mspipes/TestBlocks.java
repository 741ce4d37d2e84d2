/*
 * Registers two blocks under their own mod id, a fluid tank and an energy cell, whose block
 * entities share one counter-based store with a capacity of 1,000,000. They are exposed through
 * NeoForge's fluid and energy block capabilities. Blocks and block-entity types refer to each
 * other only through deferred suppliers, so nothing is resolved until registration runs. On the
 * server, each tick a tank with a push side set hands the neighbour on that side as much of its
 * fluid as the neighbour accepts.
 */
package com.belronix.shr00mspipes;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks of another mod that the tests need, registered as such a mod registers them: a fluid tank (which
 * can push what it holds into the block on one side every tick) and an energy cell, on NeoForge's API.
 */
@Mod(TestBlocks.ID)
public final class TestBlocks {
    public static final String ID = "pipes_test";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);

    /**
     * The block gets a supplier rather than the type itself, because the type holder needs the
     * block and is only filled once registration has run.
     */
    public static final DeferredBlock<Block> TANK = BLOCKS.register("tank", () -> new StoreBlock(() -> TestBlocks.TANK_TYPE.get()));
    public static final DeferredBlock<Block> CELL = BLOCKS.register("cell", () -> new StoreBlock(() -> TestBlocks.CELL_TYPE.get()));
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Tank>> TANK_TYPE =
            TYPES.register("tank", () -> BlockEntityType.Builder.of(Tank::new, TANK.get()).build(null));
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Cell>> CELL_TYPE =
            TYPES.register("cell", () -> BlockEntityType.Builder.of(Cell::new, CELL.get()).build(null));

    public TestBlocks(IEventBus modBus) {
        BLOCKS.register(modBus);
        TYPES.register(modBus);
        modBus.addListener((RegisterCapabilitiesEvent event) -> {
            // The same block entity is returned for every side, including a null side.
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, TANK_TYPE.get(), (tank, side) -> tank);
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CELL_TYPE.get(), (cell, side) -> cell);
        });
    }

    static final class StoreBlock extends Block implements EntityBlock {
        private final Supplier<BlockEntityType<?>> type;

        StoreBlock(Supplier<BlockEntityType<?>> type) {
            super(BlockBehaviour.Properties.of());
            this.type = type;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.get().create(pos, state);
        }

        @Override
        public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // Client-side blocks get no ticker. On the server every store gets one, but only tanks
            // do anything in it.
            return level.isClientSide ? null : (l, pos, s, store) -> {
                if (store instanceof Tank tank) tank.push();
            };
        }
    }

    /** An amount held, up to a capacity. */
    public abstract static class Store extends BlockEntity {
        public int amount;

        Store(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        int move(int max, boolean in, boolean simulate) {
            // The amount moved is clamped to the room left when filling, or to the amount held
            // when emptying. At 999,500 held, filling with max 1000 moves 500; at 300 held,
            // emptying with max 1000 moves 300. A simulated call returns the same number without
            // changing amount.
            int moved = Math.min(max, in ? 1_000_000 - amount : amount);
            if (!simulate) amount += in ? moved : -moved;
            return moved;
        }
    }

    public static final class Tank extends Store implements IFluidHandler {
        public FluidStack fluid = FluidStack.EMPTY;
        @Nullable
        public Direction push;

        Tank(BlockPos pos, BlockState state) {
            super(TANK_TYPE.get(), pos, state);
        }

        public FluidStack fluid() {
            // fluid only records the type, with amount 1; the real quantity lives in amount, and
            // nothing is held when amount is 0.
            return amount == 0 ? FluidStack.EMPTY : fluid.copyWithAmount(amount);
        }

        void push() {
            // The neighbour is asked on its face pointing back at this tank. Nothing is looked up
            // when there is no push side or the tank is empty.
            IFluidHandler next = push == null || amount == 0 ? null
                    : level.getCapability(Capabilities.FluidHandler.BLOCK, worldPosition.relative(push), push.getOpposite());
            // The neighbour fills for real first, and only the amount it accepted is then taken
            // from the tank.
            if (next != null) move(next.fill(fluid(), FluidAction.EXECUTE), false, false);
        }

        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return fluid(); }
        @Override public int getTankCapacity(int tank) { return 1_000_000; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // While the tank holds something, only the same fluid with the same components is
            // accepted; once empty, any non-empty fluid is, and it becomes the held type.
            if (resource.isEmpty() || amount > 0 && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
            fluid = resource.copyWithAmount(1);
            return move(resource.getAmount(), true, action.simulate());
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.isSameFluidSameComponents(fluid, resource) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack held = fluid();
            int drained = move(maxDrain, false, action.simulate());
            // held is read before move, so the fluid type is still known when the drain empties
            // the tank.
            return drained == 0 ? FluidStack.EMPTY : held.copyWithAmount(drained);
        }
    }

    public static final class Cell extends Store implements IEnergyStorage {
        Cell(BlockPos pos, BlockState state) {
            super(CELL_TYPE.get(), pos, state);
        }

        /**
         * Energy goes in and out through the same clamped move as fluid, with the same 1,000,000
         * capacity.
         */
        @Override public int receiveEnergy(int toReceive, boolean simulate) { return move(toReceive, true, simulate); }
        @Override public int extractEnergy(int toExtract, boolean simulate) { return move(toExtract, false, simulate); }
        @Override public int getEnergyStored() { return amount; }
        @Override public int getMaxEnergyStored() { return 1_000_000; }
        @Override public boolean canExtract() { return true; }
        @Override public boolean canReceive() { return true; }
    }
}
