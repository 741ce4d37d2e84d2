/*
 * Checks what the player's items do to a pipe. A dye sets its colour, and a water bottle or a
 * sponge clears it. A sneaking wrench click takes attachments back or dismantles the pipe.
 * Breaking a pipe drops the pipe, its attachments and its cargo, and a pipe placed in water keeps
 * the water. PIPE sits one block east of A, so a chest at A can be its neighbour.
 */
package com.belronix.shr00mspipes;

import static com.belronix.shr00mspipes.TestWorld.block;
import static com.belronix.shr00mspipes.TestWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.block.PipeBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dye and its removers, the wrench's sneak-click, and what a broken pipe leaves behind. */
class WorldDyeWrenchBreakTest {
    static final BlockPos A = new BlockPos(0, 1, 0), PIPE = A.offset(1, 0, 0);

    final TestWorld world = new TestWorld();
    final ItemStack wrench = new ItemStack(item("wrench"));

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    /**
     * Returns the item kinds, not counts, of item entities within two blocks of PIPE; each entity
     * counts once, however large its stack.
     */
    List<Item> dropped() {
        return world.level.getEntitiesOfClass(ItemEntity.class, new AABB(PIPE).inflate(2)).stream()
                .map(entity -> entity.getItem().getItem()).toList();
    }

    /**
     * Sums every matching stack in the player's main inventory.
     */
    int inInventory(Item item) {
        return world.player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** The colour the pipe has after the player clicks it with {@code stack}, on the server and the client. */
    int colourAfter(ItemStack stack) {
        world.useCentre(PIPE, Direction.UP, stack, false);
        // The client level's block entity must show the same colour, so each change has to reach
        // the client mirror too.
        assertEquals(world.pipe(PIPE).getColour(), ((PipeBlockEntity) world.client.getBlockEntity(PIPE)).getColour());
        return world.pipe(PIPE).getColour();
    }

    @Test
    void dyeSetsAndWaterBottleOrSpongeClearsTheColour() {
        world.place(PIPE, block("basic_item_pipe"));
        assertEquals(DyeColor.PURPLE.getId(), colourAfter(new ItemStack(Items.PURPLE_DYE)));
        // -1 is what the pipe reports once its colour is cleared.
        assertEquals(-1, colourAfter(PotionContents.createItemStack(Items.POTION, Potions.WATER)));
        assertEquals(DyeColor.BLACK.getId(), colourAfter(new ItemStack(Items.BLACK_DYE)));
        assertEquals(-1, colourAfter(new ItemStack(Items.SPONGE)));
    }

    @Test
    void sneakWrenchTakesAttachmentsAndDismantlesThePipe() {
        world.place(A, Blocks.CHEST);
        world.place(PIPE, block("basic_item_pipe"));
        world.tick(1);
        world.useSide(PIPE, Direction.WEST, new ItemStack(item("extractor")), false);
        // With an attachment on the clicked side, the sneaking wrench only moves it to the
        // inventory and leaves the pipe standing.
        world.useSide(PIPE, Direction.WEST, wrench, true);
        assertNull(world.pipe(PIPE).getAttachment(Direction.WEST));
        assertEquals(1, inInventory(item("extractor")));

        world.useSide(PIPE, Direction.EAST, new ItemStack(item("filter")), false);
        // The detector goes on the pipe's centre, not on a side.
        world.useCentre(PIPE, Direction.UP, new ItemStack(item("detector")), false);
        // On a side without an attachment, the sneaking wrench takes the whole pipe apart: the
        // filter and detector go to the inventory, while the pipe alone drops as an entity.
        world.useSide(PIPE, Direction.UP, wrench, true);
        assertSame(Blocks.AIR, world.level.getBlockState(PIPE).getBlock());
        assertEquals(1, inInventory(item("filter")));
        assertEquals(1, inInventory(item("detector")));
        assertEquals(List.of(item("basic_item_pipe")), dropped());
    }

    @Test
    void brokenPipeDropsItselfItsAttachmentsAndTravellingItems() {
        // Builds a chest, one pipe at PIPE and a chest beyond it, with four paper in the first
        // chest.
        WorldItemsTest.line(world, 1, 4);
        WorldItemsTest.extract(world);
        // Two ticks let paper leave the chest, so some is inside the pipe when it breaks.
        world.tick(2);
        world.player.gameMode.destroyBlock(PIPE);
        List<Item> dropped = dropped();
        // Three entities: the pipe, the extractor and the paper that was in transit.
        assertEquals(3, dropped.size());
        assertTrue(dropped.containsAll(List.of(item("basic_item_pipe"), item("extractor"), Items.PAPER)));
    }

    @Test
    void pipePlacedInWaterIsWaterloggedAndLeavesTheWater() {
        world.place(PIPE, Blocks.WATER);
        // The pipe is placed by the player clicking into the water source.
        world.useCentre(PIPE, Direction.UP, new ItemStack(item("basic_item_pipe")), false);
        assertTrue(world.level.getBlockState(PIPE).getValue(PipeBlock.WATERLOGGED));
        assertTrue(world.level.getFluidState(PIPE).isSource());
        world.player.gameMode.destroyBlock(PIPE);
        // Breaking the pipe leaves the water source behind instead of air.
        assertSame(Blocks.WATER, world.level.getBlockState(PIPE).getBlock());
    }
}
