/*
 * Checks that a pipe's setup and contents survive being saved and loaded again. The first test
 * builds an item line and a two-pipe fluid run. It gives one pipe a priority, a centre detector, a
 * dye and a disabled face, reloads the chunk, reads those values back, then ticks to see the items
 * and fluid carry on. The second test edits a saved tag by hand so a centre-only component sits on
 * a face, then loads it. Each test gets a fresh TestWorld, and the static loader runs once before
 * all of them.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.fluid.FluidPipeUnit;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pipes keep what they hold and how they are set up across a chunk reload. */
class WorldSaveLoadTest {
    /**
     * TANK at (0,1,4) and the fluid pipes at x 1 and 2 lie in chunk (0,0), the same chunk as A and
     * PIPE, so the one reloadChunk call in the first test reloads the fluid run too.
     */
    static final BlockPos A = new BlockPos(0, 1, 0), PIPE = A.offset(1, 0, 0), TANK = new BlockPos(0, 1, 4);

    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    @Test
    void reloadedPipeKeepsItsStateAndContents() {
        WorldItemsTest.line(world, 1, 4);
        world.place(TANK, TestBlocks.TANK.get());
        world.place(TANK.offset(1, 0, 0), block("basic_fluid_pipe"));
        world.place(TANK.offset(2, 0, 0), block("basic_fluid_pipe"));
        TestBlocks.Tank tank = (TestBlocks.Tank) world.level.getBlockEntity(TANK);
        // The 1500 mB put in here is all the fluid the run ever gets, and the later checks of 750
        // mB are measured against it.
        tank.fill(new FluidStack(Fluids.WATER, 1500), FluidAction.EXECUTE);
        tank.push = Direction.EAST;
        world.tick(16);
        // The fluid stays in the pipes, which hold 1,000 mB each, once they no longer face the tank.
        world.useSide(TANK.offset(1, 0, 0), Direction.WEST, new ItemStack(item("wrench")), false);
        WorldItemsTest.extract(world);
        // Four kinds of state are set on PIPE so the reload can be checked for each: a face
        // priority of 7, a centre component, a colour and a disabled face.
        world.configure(PIPE, Direction.WEST, PipeAttachment.ACTION_PRIORITY, 7);
        world.useCentre(PIPE, Direction.UP, new ItemStack(item("detector")), false);
        world.useCentre(PIPE, Direction.DOWN, new ItemStack(Items.CYAN_DYE), false);
        world.useSide(PIPE, Direction.DOWN, new ItemStack(item("wrench")), false);
        // A few ticks pass so the four items are inside PIPE's item unit before the chunk is
        // reloaded, as the count of 4 after reload expects.
        world.tick(3);
        FluidPipeUnit fluid = (FluidPipeUnit) world.pipe(TANK.offset(2, 0, 0)).getUnit(TransferChannel.FLUID);
        // The far pipe is expected to hold 750 mB, half of the 1500 mB filled into the tank.
        assertEquals(750, fluid.storedAmount());

        // Reloading A's chunk replaces the block entities, so the pipe must be looked up again
        // afterwards rather than reused from before.
        world.level.reloadChunk(new ChunkPos(A));
        PipeBlockEntity pipe = world.pipe(PIPE);
        assertEquals(4, ((ItemPipeUnit) pipe.getUnit(TransferChannel.ITEM)).itemCount());
        assertEquals(7, pipe.getAttachment(Direction.WEST).getPriority());
        assertInstanceOf(DetectorAttachment.class, pipe.getCentre());
        assertEquals(DyeColor.CYAN.getId(), pipe.getColour());
        assertTrue(pipe.isDisabled(Direction.DOWN));
        // One tick runs before the reloaded fluid pipe is read, and its amount must still be the
        // 750 mB it held before saving.
        world.tick(1);
        FluidPipeUnit reloaded = (FluidPipeUnit) world.pipe(TANK.offset(2, 0, 0)).getUnit(TransferChannel.FLUID);
        assertEquals(750, reloaded.storedAmount());
        world.tick(40);
        // After 40 more ticks all four items must have travelled on from the reloaded pipe, so the
        // restored contents are live and not just counted.
        assertEquals(4, WorldItemsTest.paper(world, PIPE.offset(1, 0, 0)));
    }

    @Test
    void centreComponentSavedOnAFaceLoadsIntoTheCentre() {
        world.place(PIPE, block("basic_item_pipe"));
        world.useCentre(PIPE, Direction.UP, new ItemStack(item("detector")), false);
        // The full save holds the face attachments under "attachments" keyed by face name and the
        // centre component under "centre".
        CompoundTag saved = world.pipe(PIPE).saveWithFullMetadata(world.level.registryAccess());
        CompoundTag faces = saved.getCompound("attachments");
        // The detector's centre tag is moved onto the north face, and a distributor is written on
        // the south face with only its type, so neither sits where a load expects it.
        faces.put("north", saved.getCompound("centre"));
        CompoundTag distributor = new CompoundTag();
        distributor.putString("type", "shr00mspipes:distributor");
        faces.put("south", distributor);
        saved.remove("centre");

        // loadStatic builds a new block entity from the edited tag and setBlockEntity swaps it
        // into the level in place of the old one.
        world.level.setBlockEntity(BlockEntity.loadStatic(PIPE, world.level.getBlockState(PIPE), saved, world.level.registryAccess()));
        PipeBlockEntity pipe = world.pipe(PIPE);
        // Loading puts the detector found on a face back into the centre and leaves both faces
        // empty.
        assertInstanceOf(DetectorAttachment.class, pipe.getCentre());
        assertNull(pipe.getAttachment(Direction.NORTH));
        assertNull(pipe.getAttachment(Direction.SOUTH));
        // The distributor is not kept on the face; it drops as an item entity within one block of
        // the pipe.
        assertEquals(item("distributor"), world.level.getEntitiesOfClass(ItemEntity.class, new AABB(PIPE).inflate(1))
                .getFirst().getItem().getItem());
    }
}
