/*
 * Checks the improved pipe upgrade kit. Used on one pipe, it swaps the block for the improved tier
 * and takes one kit, while the pipe keeps its items, extractor, colour and disabled face. Used
 * again on a pipe that is already improved, it fails with a wrong-tier message. Used while
 * sneaking, it upgrades the connected run, one kit per upgraded pipe.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Upgrade kits raise a pipe's tier in place, one pipe or a connected run of them. */
class WorldUpgradeKitTest {
    static final BlockPos A = new BlockPos(0, 1, 0), PIPE = A.offset(1, 0, 0);

    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    @Test
    void kitRaisesTheTierAndKeepsWhatThePipeHeld() {
        WorldItemsTest.line(world, 1, 4);
        // The chest above PIPE is only there to show that the face disabled by the wrench still
        // sends nothing up after the upgrade.
        world.place(PIPE.relative(Direction.UP), Blocks.CHEST);
        WorldItemsTest.extract(world);
        world.useCentre(PIPE, Direction.UP, new ItemStack(Items.LIME_DYE), false);
        // The wrench used on the centre toward UP disables that face, as the later checks of
        // isDisabled and a NONE connection on UP expect.
        world.useCentre(PIPE, Direction.UP, new ItemStack(item("wrench")), false);
        world.tick(2);
        assertEquals(4, ((ItemPipeUnit) world.pipe(PIPE).getUnit(TransferChannel.ITEM)).itemCount());

        // A stack of 3 lets the test see that exactly one kit is used, with the count going from 3
        // to 2.
        ItemStack kits = new ItemStack(item("improved_pipe_upgrade"), 3);
        world.useCentre(PIPE, Direction.UP, kits, false);
        PipeBlockEntity pipe = world.pipe(PIPE);
        assertEquals(block("improved_item_pipe"), pipe.getBlockState().getBlock());
        assertEquals(2, kits.getCount());
        // The extractor on the west face survives the block swap, along with the lime colour and
        // the disabled up face.
        assertInstanceOf(ExtractorAttachment.class, pipe.getAttachment(Direction.WEST));
        assertEquals(DyeColor.LIME.getId(), pipe.getColour());
        assertTrue(pipe.isDisabled(Direction.UP));
        assertEquals(PipeBlockEntity.Connection.NONE, pipe.getConnection(Direction.UP));
        world.tick(40);
        assertEquals(4, WorldItemsTest.paper(world, PIPE.offset(1, 0, 0)));
        assertEquals(0, WorldItemsTest.paper(world, PIPE.relative(Direction.UP)));

        // A second kit on the now improved pipe returns FAIL, leaves the block as it is and sends
        // the wrong_tier message to the player.
        assertEquals(InteractionResult.FAIL, world.useCentre(PIPE, Direction.UP, kits, false));
        assertEquals(block("improved_item_pipe"), world.level.getBlockState(PIPE).getBlock());
        TranslatableContents message = (TranslatableContents) world.player.messages().getLast().getContents();
        assertEquals("message.shr00mspipes.wrong_tier", message.getKey());
    }

    @Test
    void sneakUseUpgradesTheConnectedRunOneKitEach() {
        String[] run = {"basic_fluid_pipe", "basic_clear_fluid_pipe", "improved_fluid_pipe", "basic_fluid_pipe"};
        // The run at x 0 to 3 is basic fluid, basic clear fluid, improved fluid and basic fluid,
        // and a universal pipe sits on top of A.
        for (int i = 0; i < run.length; i++) world.place(A.offset(i, 0, 0), block(run[i]));
        world.place(A.offset(0, 1, 0), block("basic_universal_pipe"));
        world.tick(1);
        ItemStack kits = new ItemStack(item("improved_pipe_upgrade"), 5);
        world.useCentre(A, Direction.UP, kits, true);
        // Five kits drop to three because only A and A+1 are upgraded. The test expects the basic
        // pipe past the already improved one and the universal pipe above to stay basic.
        assertEquals(3, kits.getCount());
        assertEquals(block("improved_fluid_pipe"), world.level.getBlockState(A).getBlock());
        assertEquals(block("improved_clear_fluid_pipe"), world.level.getBlockState(A.offset(1, 0, 0)).getBlock());
        assertEquals(block("basic_fluid_pipe"), world.level.getBlockState(A.offset(3, 0, 0)).getBlock());
        assertEquals(block("basic_universal_pipe"), world.level.getBlockState(A.offset(0, 1, 0)).getBlock());
    }
}
