/*
 * Moves paper between vanilla chests along basic item pipes, driven by an extractor on the first
 * pipe's west face. The static helpers line, extract and paper take the world as a parameter, so
 * other test classes can build the same setup. The tests check when items arrive, that a filter
 * with higher priority draws every item, and that items blocked by full chests wait in the last
 * pipe instead of being dropped.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Items extracted from a chest travel through item pipes into other chests. */
class WorldItemsTest {
    static final BlockPos A = new BlockPos(0, 1, 0);

    final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    static ChestBlockEntity chest(TestWorld world, BlockPos pos) {
        return (ChestBlockEntity) world.level.getBlockEntity(pos);
    }

    static int paper(TestWorld world, BlockPos chest) {
        int count = 0;
        // Counts across 27 slots, the size of a single chest.
        for (int i = 0; i < 27; i++) {
            ItemStack stack = chest(world, chest).getItem(i);
            if (stack.is(Items.PAPER)) count += stack.getCount();
        }
        return count;
    }

    /** Chest A holding {@code paper}, a line of {@code pipes} basic item pipes east of it, and a chest at its end. */
    static void line(TestWorld world, int pipes, int paper) {
        world.place(A, Blocks.CHEST);
        for (int i = 1; i <= pipes; i++) world.place(A.offset(i, 0, 0), block("basic_item_pipe"));
        // The end chest sits right after the last pipe, at offset pipes + 1.
        world.place(A.offset(pipes + 1, 0, 0), Blocks.CHEST);
        chest(world, A).setItem(0, new ItemStack(Items.PAPER, paper));
        // One tick lets the pipes connect to both chests before an extractor is added.
        world.tick(1);
    }

    /** The player puts an extractor on the first pipe's face at chest A. */
    static void extract(TestWorld world) {
        world.useSide(A.offset(1, 0, 0), Direction.WEST, new ItemStack(item("extractor")), false);
    }

    void fill(BlockPos chest) {
        // Overwrites every slot with full sponge stacks, including the paper still in slot 0.
        for (int i = 0; i < 27; i++) chest(world, chest).setItem(i, new ItemStack(Items.SPONGE, 64));
    }

    @Test
    void itemsTravelFromChestToChest() {
        BlockPos b = A.offset(4, 0, 0);
        line(world, 3, 10);
        extract(world);
        world.tick(15);
        // After 15 ticks, four paper have left A but none has reached B; by tick 100, all ten have
        // arrived.
        assertEquals(6, paper(world, A));
        assertEquals(0, paper(world, b));
        world.tick(85);
        assertEquals(0, paper(world, A));
        assertEquals(10, paper(world, b));
    }

    @Test
    void higherPriorityDestinationFillsFirst() {
        BlockPos branch = A.offset(2, 0, 0), north = branch.relative(Direction.NORTH), south = branch.relative(Direction.SOUTH);
        line(world, 2, 8);
        world.place(north, Blocks.CHEST);
        world.place(south, Blocks.CHEST);
        world.tick(1);
        // The filter on the branch's south side is set to priority 5 through its menu, so the
        // north chest and the end chest get nothing.
        world.useSide(branch, Direction.SOUTH, new ItemStack(item("filter")), false);
        world.configure(branch, Direction.SOUTH, PipeAttachment.ACTION_PRIORITY, 5);
        extract(world);
        world.tick(80);
        assertEquals(8, paper(world, south));
        assertEquals(0, paper(world, north) + paper(world, A.offset(3, 0, 0)));
    }

    @Test
    void itemsWaitInThePipeWhileTheDestinationIsFull() {
        BlockPos b = A.offset(3, 0, 0);
        line(world, 2, 4);
        extract(world);
        world.tick(2);
        // With the origin full too, the items have nowhere to go.
        fill(A);
        // With the origin also full, nothing can go back to A.
        fill(b);
        world.tick(60);
        ItemPipeUnit last = (ItemPipeUnit) world.pipe(A.offset(2, 0, 0)).getUnit(TransferChannel.ITEM);
        // All four paper wait in the last pipe, and the next assert checks that none was dropped
        // as an entity.
        assertEquals(4, last.waitingCount());
        assertTrue(world.level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, -8, -8, 8, 8, 8)).isEmpty());

        // Freeing one slot in B lets all four paper in within 20 ticks, which empties the pipe's
        // queue.
        chest(world, b).setItem(5, ItemStack.EMPTY);
        world.tick(20);
        assertEquals(4, paper(world, b));
        assertEquals(0, last.waitingCount());
    }
}
