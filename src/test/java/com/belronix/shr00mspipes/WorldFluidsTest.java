/*
 * Builds a line of a tank, three improved fluid pipes and a second tank. It checks how much water
 * crosses per tick when an extractor pulls and when tank A pushes on its own, and what a detector
 * in the line signals. Each amount assertion multiplies the number of ticks by 300 mB, the rate
 * these tests expect of this tier.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fluid moves from tank to tank through fluid pipes at the tier's rate. */
class WorldFluidsTest {
    static final BlockPos A = new BlockPos(0, 1, 0), B = A.offset(4, 0, 0);

    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    TestBlocks.Tank tank(BlockPos pos) {
        return (TestBlocks.Tank) world.level.getBlockEntity(pos);
    }

    /** Tank A with 10,000 mB of water, three improved fluid pipes (300 mB a tick), tank B. */
    void line() {
        world.place(A, TestBlocks.TANK.get());
        world.place(B, TestBlocks.TANK.get());
        for (int i = 1; i <= 3; i++) world.place(A.offset(i, 0, 0), block("improved_fluid_pipe"));
        tank(A).fill(new FluidStack(Fluids.WATER, 10_000), FluidAction.EXECUTE);
        // One tick lets the pipes connect before anything is attached.
        world.tick(1);
    }

    @Test
    void extractorMovesFluidAtTheTierRate() {
        line();
        world.useSide(A.offset(1, 0, 0), Direction.WEST, new ItemStack(item("extractor")), false);
        world.tick(20);
        // 20 ticks at 300 mB put 6,000 mB in B and leave 4,000 in A.
        assertEquals(20 * 300, tank(B).amount);
        assertEquals(10_000 - 20 * 300, tank(A).amount);
        assertEquals(Fluids.WATER, tank(B).fluid().getFluid());
    }

    @Test
    void passivePushIsAcceptedUpToTheRate() {
        line();
        // With no extractor, A pushes east into the first pipe by itself, and 300 mB is accepted
        // each tick, so 3,000 mB after ten ticks.
        tank(A).push = Direction.EAST;
        world.tick(10);
        assertEquals(10 * 300, tank(B).amount);
        assertEquals(10_000 - 10 * 300, tank(A).amount);
    }

    @Test
    void detectorInTheLineDrivesThePipeBlocksSignals() {
        line();
        BlockPos middle = A.offset(2, 0, 0), above = middle.relative(Direction.UP);
        world.useCentre(middle, Direction.UP, new ItemStack(item("detector")), false);
        world.tick(2);
        // With nothing flowing, the detector gives neither a redstone signal to the block above
        // nor a comparator level.
        assertFalse(world.level.hasNeighborSignal(above));
        assertEquals(0, world.level.getBlockState(middle).getAnalogOutputSignal(world.level, middle));
        world.useSide(A.offset(1, 0, 0), Direction.WEST, new ItemStack(item("extractor")), false);
        world.tick(5);
        // Once water flows through the middle pipe, both signals turn on.
        assertTrue(world.level.hasNeighborSignal(above));
        assertTrue(world.level.getBlockState(middle).getAnalogOutputSignal(world.level, middle) > 0);
    }
}
