/*
 * Checks, in a TestWorld, which connection each pipe side takes to neighbouring pipes and blocks,
 * and that networks merge and split to match. JUnit builds a fresh instance, and so a fresh world,
 * for each test, while the BeforeAll hook loads the mod once for the class. The two helpers read a
 * pipe's connection on one side and the network of its unit on one channel. Each test places
 * blocks, ticks, acts as the player and then asserts.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belronix.shr00mspipes.block.PipeBlockEntity.Connection;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pipes placed in the world join each other and the blocks beside them; networks form and split. */
class WorldConnectTest {
    static final BlockPos A = new BlockPos(0, 1, 0);

    /**
     * Created once per test instance, so tests don't share placed blocks.
     */
    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    Connection connection(BlockPos pos, Direction side) {
        return world.pipe(pos).getConnection(side);
    }

    PipeNetwork network(BlockPos pos, TransferChannel channel) {
        return world.pipe(pos).getUnit(channel).getNetwork();
    }

    @Test
    void pipesJoinByTypeAndColourAndTheWrenchTogglesASide() {
        BlockPos east = A.relative(Direction.EAST), south = A.relative(Direction.SOUTH), up = A.relative(Direction.UP);
        world.place(A, block("basic_item_pipe"));
        world.place(east, block("elite_clear_item_pipe"));
        world.place(A.relative(Direction.NORTH), Blocks.CHEST);
        // A fluid pipe beside an item pipe gives NONE on that side, whereas the elite item pipe to
        // the east joins despite its different tier.
        world.place(south, block("basic_fluid_pipe"));
        // The universal pipe above joins the item pipe below it and, on its south side, the energy
        // pipe; both sides show as PIPE.
        world.place(up, block("basic_universal_pipe"));
        world.place(south.relative(Direction.UP), block("basic_energy_pipe"));
        world.tick(2);
        assertEquals(Connection.PIPE, connection(A, Direction.EAST));
        assertEquals(Connection.BLOCK, connection(A, Direction.NORTH));
        assertEquals(Connection.NONE, connection(A, Direction.SOUTH));
        assertEquals(Connection.PIPE, connection(A, Direction.UP));
        assertEquals(Connection.PIPE, connection(up, Direction.SOUTH));
        // A's item channel and the universal pipe's item channel are one and the same network
        // object.
        assertSame(network(A, TransferChannel.ITEM), network(up, TransferChannel.ITEM));

        // Dyeing A red and east blue gives them different colours, which separates them, while the
        // undyed universal pipe stays joined to A.
        world.useCentre(A, Direction.UP, new ItemStack(Items.RED_DYE), false);
        world.useCentre(east, Direction.UP, new ItemStack(Items.BLUE_DYE), false);
        world.tick(1);
        assertEquals(Connection.NONE, connection(A, Direction.EAST));
        assertEquals(Connection.PIPE, connection(A, Direction.UP));
        assertNotSame(network(A, TransferChannel.ITEM), network(east, TransferChannel.ITEM));

        ItemStack wrench = new ItemStack(item("wrench"));
        // A wrench click on A's up arm turns that side off at both ends.
        world.useSide(A, Direction.UP, wrench, false);
        world.tick(1);
        assertEquals(Connection.NONE, connection(A, Direction.UP));
        assertEquals(Connection.NONE, connection(up, Direction.DOWN));
        // With the arm gone, the click lands on the node's face.
        world.useCentre(A, Direction.UP, wrench, false);
        world.tick(1);
        assertEquals(Connection.PIPE, connection(A, Direction.UP));
    }

    @Test
    void networksSplitWhenAPipeIsBroken() {
        for (int i = 0; i < 3; i++) world.place(A.offset(i, 0, 0), block("basic_energy_pipe"));
        world.tick(1);
        // All three energy pipes share one network.
        assertEquals(3, network(A, TransferChannel.ENERGY).size());
        assertSame(network(A, TransferChannel.ENERGY), network(A.offset(2, 0, 0), TransferChannel.ENERGY));

        // Breaking the middle pipe leaves each end alone in a network of one.
        world.player.gameMode.destroyBlock(A.offset(1, 0, 0));
        world.tick(1);
        assertEquals(1, network(A, TransferChannel.ENERGY).size());
        assertNotSame(network(A, TransferChannel.ENERGY), network(A.offset(2, 0, 0), TransferChannel.ENERGY));
    }
}
