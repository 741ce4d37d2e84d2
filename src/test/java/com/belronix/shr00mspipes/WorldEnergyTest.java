package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Energy moves from cell to cell through energy pipes, capped by the tier's rate. */
class WorldEnergyTest {
    static final BlockPos A = new BlockPos(0, 1, 0), B = A.offset(4, 0, 0);

    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    TestBlocks.Cell cell(BlockPos pos) {
        return (TestBlocks.Cell) world.level.getBlockEntity(pos);
    }

    @Test
    void extractorMovesEnergyCappedByTheRate() {
        world.place(A, TestBlocks.CELL.get());
        world.place(B, TestBlocks.CELL.get());
        world.place(A.offset(1, 0, 0), block("elite_energy_pipe"));
        world.place(A.offset(2, 0, 0), block("basic_energy_pipe"));
        world.place(A.offset(3, 0, 0), block("elite_energy_pipe"));
        cell(A).amount = 100_000;
        world.tick(1);
        world.useSide(A.offset(1, 0, 0), Direction.WEST, new ItemStack(item("extractor")), false);
        world.tick(10);
        // The basic pipe in the middle (256 FE a tick) caps the elite ones on either side.
        assertEquals(10 * 256, cell(B).amount);
        assertEquals(100_000 - 10 * 256, cell(A).amount);
    }
}
