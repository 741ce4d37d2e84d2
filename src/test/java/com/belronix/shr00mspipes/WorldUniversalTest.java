/*
 * Shows one line of three universal pipes carrying items, fluid and energy at the same time. Each
 * end of the line has a chest, a tank and a cell on the west or east, north and south sides. Three
 * extractors go on the first pipe, and each is switched to its own channel through the channel
 * action. The helper at() fetches a block entity as the caller's type, and extractor() places an
 * extractor on a face of FIRST.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One universal line carries items, fluid and energy at once. */
class WorldUniversalTest {
    /**
     * LAST is two blocks east of FIRST, so the loop that places three pipes fills exactly FIRST to
     * LAST.
     */
    static final BlockPos FIRST = new BlockPos(1, 1, 0), LAST = FIRST.offset(2, 0, 0);

    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    <T> T at(BlockPos pos) {
        // The cast is unchecked, so a wrong type argument only shows up as a ClassCastException
        // where the caller uses the result.
        @SuppressWarnings("unchecked") T found = (T) world.level.getBlockEntity(pos);
        return found;
    }

    void extractor(Direction side) {
        world.useSide(FIRST, side, new ItemStack(item("extractor")), false);
    }

    @Test
    void oneLineCarriesItemsFluidAndEnergy() {
        for (int i = 0; i < 3; i++) world.place(FIRST.offset(i, 0, 0), block("basic_universal_pipe"));
        world.place(FIRST.relative(Direction.WEST), Blocks.CHEST);
        world.place(FIRST.relative(Direction.NORTH), TestBlocks.TANK.get());
        world.place(FIRST.relative(Direction.SOUTH), TestBlocks.CELL.get());
        world.place(LAST.relative(Direction.EAST), Blocks.CHEST);
        world.place(LAST.relative(Direction.NORTH), TestBlocks.TANK.get());
        world.place(LAST.relative(Direction.SOUTH), TestBlocks.CELL.get());
        this.<ChestBlockEntity>at(FIRST.relative(Direction.WEST)).setItem(0, new ItemStack(Items.PAPER, 4));
        this.<TestBlocks.Tank>at(FIRST.relative(Direction.NORTH)).fill(new FluidStack(Fluids.WATER, 5000), FluidAction.EXECUTE);
        this.<TestBlocks.Cell>at(FIRST.relative(Direction.SOUTH)).amount = 5000;
        world.tick(1);
        TestBlocks.Tank tank = at(LAST.relative(Direction.NORTH));
        TestBlocks.Cell cell = at(LAST.relative(Direction.SOUTH));

        // An extractor starts on the first channel, items, and pulls nothing from a tank.
        extractor(Direction.NORTH);
        world.tick(5);
        assertEquals(0, tank.amount);
        // The channel action takes the channel's ordinal, so reordering TransferChannel would
        // change which channel this number picks.
        world.configure(FIRST, Direction.NORTH, PipeAttachment.ACTION_CHANNEL, TransferChannel.FLUID.ordinal());
        extractor(Direction.SOUTH);
        world.configure(FIRST, Direction.SOUTH, PipeAttachment.ACTION_CHANNEL, TransferChannel.ENERGY.ordinal());
        extractor(Direction.WEST);
        world.tick(10);
        // Ten ticks give 10 × 100 = 1000 mB of fluid and 10 × 256 = 2560 energy. Those are the
        // per-tick amounts the test expects from the fluid and energy extractors.
        assertEquals(10 * 100, tank.amount);
        assertEquals(10 * 256, cell.amount);
        world.tick(50);
        assertEquals(4, this.<ChestBlockEntity>at(LAST.relative(Direction.EAST)).getItem(0).getCount());
        // In the 60 ticks after the channel switch, 100 mB a tick could move 6000 mB, more than
        // the 5000 mB put in. So the far tank ends holding all of it.
        assertEquals(5000, tank.amount);
    }
}
