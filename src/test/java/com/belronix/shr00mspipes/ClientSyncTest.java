/*
 * Checks that server-side pipe changes reach the client copy of each pipe: connections, dye
 * colour, attachments and centres, clear fluid pipe contents, and travelling items. Each test
 * changes the server level through placement, use actions or capabilities, ticks so updates can
 * sync, and reads the client's PipeBlockEntity through the client helper.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.filter.FilterAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.BufferedPipeUnit;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the client's pipes show: block entity update tags and packets, and the channel and item payloads. */
class ClientSyncTest {
    private static final BlockPos A = new BlockPos(2, 1, 0);
    private static final BlockPos B = A.relative(Direction.EAST);

    private final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    /**
     * assertInstanceOf both fails when the client block at pos is not a pipe entity and returns it
     * already cast.
     */
    private PipeBlockEntity client(BlockPos pos) {
        return assertInstanceOf(PipeBlockEntity.class, world.client.getBlockEntity(pos));
    }

    @Test
    void placedConnectedDyedAndFittedPipesLookTheSameOnTheClient() {
        world.place(A, TestWorld.block("basic_item_pipe"));
        world.place(B, TestWorld.block("basic_item_pipe"));
        world.tick(1);
        world.useCentre(A, Direction.UP, new ItemStack(Items.RED_DYE), false);
        world.useSide(A, Direction.UP, new ItemStack(TestWorld.item("filter")), false);
        world.tick(1);
        for (BlockPos pos : new BlockPos[] {A, B}) {
            for (Direction side : Direction.values()) {
                // Every side of both pipes is compared with the server, so a stray connection on
                // any face would fail, not just a wrong east join.
                assertEquals(world.pipe(pos).getConnection(side), client(pos).getConnection(side), pos + " " + side);
            }
        }
        // B is directly east of A, so their join must be a pipe connection.
        assertEquals(PipeBlockEntity.Connection.PIPE, client(A).getConnection(Direction.EAST));
        assertEquals(DyeColor.RED.getId(), client(A).getColour());
        assertInstanceOf(FilterAttachment.class, client(A).getAttachment(Direction.UP));
    }

    @Test
    void aClearFluidPipesFillReachesItsClientUnit() {
        world.place(A, TestWorld.block("basic_clear_fluid_pipe"));
        world.tick(1);
        IFluidHandler handler = world.level.getCapability(Capabilities.FluidHandler.BLOCK, A, Direction.UP);
        // The fill is checked to be positive so that the later client check is not passing on an
        // empty pipe.
        assertTrue(handler.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE) > 0);
        // Ten ticks give the buffered unit time to move the water and send its contents view to
        // the client.
        world.tick(10);
        BufferedPipeUnit<?, ?> unit = (BufferedPipeUnit<?, ?>) client(A).getUnit(TransferChannel.FLUID);
        assertNotNull(unit.contentsView());
        assertTrue(unit.contentsView().fill() > 0);
    }

    @Test
    void itemsTravellingInAClearPipeReachTheClientAndMoveThere() {
        world.place(A, TestWorld.block("basic_clear_item_pipe"));
        // Pipes at x = 3 to 7 extend the line from A at x = 2 to the chest at x = 8.
        for (int i = 1; i < 6; i++) world.place(new BlockPos(2 + i, 1, 0), TestWorld.block("basic_clear_item_pipe"));
        world.place(new BlockPos(8, 1, 0), Blocks.CHEST);
        world.tick(2);
        IItemHandler handler = world.level.getCapability(Capabilities.ItemHandler.BLOCK, A, Direction.WEST);
        // Each single paper must be fully accepted, with an empty remainder, so all twenty are
        // inside the pipe.
        for (int i = 0; i < 20; i++) assertTrue(handler.insertItem(0, new ItemStack(Items.PAPER), false).isEmpty());
        world.tick(1);
        ItemPipeUnit unit = (ItemPipeUnit) client(A).getUnit(TransferChannel.ITEM);
        // Twenty items are travelling, but the client holds exactly ServerConfig.maxSyncedItems()
        // of them, so the synced list is capped by that setting.
        assertEquals(ServerConfig.maxSyncedItems(), unit.getClientItems().size());
        assertEquals(Items.PAPER, unit.getClientItems().get(0).stack.getItem());
        float before = unit.getClientItems().get(0).progress;
        // Only the client level ticks here, with a time check that always says yes, so any
        // progress gain comes from client-side motion between server updates.
        world.client.tick(() -> true);
        assertTrue(unit.getClientItems().get(0).progress > before);
    }

    @Test
    void attachmentsAndCentresTakenOffLeaveTheClientToo() {
        world.place(A, TestWorld.block("basic_item_pipe"));
        world.useSide(A, Direction.UP, new ItemStack(TestWorld.item("filter")), false);
        world.useCentre(A, Direction.UP, new ItemStack(TestWorld.item("detector")), false);
        assertNotNull(client(A).getCentre());
        ItemStack wrench = new ItemStack(TestWorld.item("wrench"));
        // The wrench is used on the side and then the centre with the last flag set, and both are
        // checked on the client with no tick in between.
        world.useSide(A, Direction.UP, wrench, true);
        world.useCentre(A, Direction.UP, wrench, true);
        assertNull(client(A).getAttachment(Direction.UP));
        assertNull(client(A).getCentre());
    }
}
