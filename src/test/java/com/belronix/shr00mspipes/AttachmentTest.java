package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.gate.GateAttachment;
import com.belronix.shr00mspipes.attachment.guard.OneWayGuardAttachment;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.PipeTier;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each of the eight attachments and the upgrades at work in a stand-in world, put on and set as a player does. */
class AttachmentTest {
    static final Direction W = Direction.WEST, E = Direction.EAST, N = Direction.NORTH, S = Direction.SOUTH, UP = Direction.UP;

    final TestWorld w = new TestWorld();
    /** Chest A (0,0) - p1 (1,0) - p2 (2,0) - chest B (3,0); p2 - p3 (2,-1) - p4 (2,-2) - chest C (2,-3). */
    final BlockPos a = at(0, 0), p1 = at(1, 0), p2 = at(2, 0), b = at(3, 0), p3 = at(2, -1), p4 = at(2, -2), c = at(2, -3);

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    static BlockPos at(int x, int z) {
        // Every fixture sits at height 64, so tests name positions by x and z only.
        return new BlockPos(x, 64, z);
    }

    String lastMessage() {
        // This assumes the last chat message is a translatable one and returns its key.
        return ((TranslatableContents) w.player.messages().getLast().getContents()).getKey();
    }

    void chest(BlockPos pos, ItemStack... stacks) {
        w.place(pos, Blocks.CHEST);
        ChestBlockEntity chest = (ChestBlockEntity) w.level.getBlockEntity(pos);
        // Stacks fill the chest's slots in order from 0. Calling it again on an existing chest
        // sets those slots again, which is how tests refill chest A.
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i]);
    }

    int count(BlockPos chestPos, Item item) {
        ChestBlockEntity chest = (ChestBlockEntity) w.level.getBlockEntity(chestPos);
        // Adds up the counts of the given item across every slot of that single chest block.
        return IntStream.range(0, chest.getContainerSize()).map(i -> chest.getItem(i).is(item) ? chest.getItem(i).getCount() : 0).sum();
    }

    void pipes(BlockPos... positions) {
        for (BlockPos pos : positions) w.place(pos, TestWorld.block("basic_item_pipe"));
    }

    /**
     * Chest A gets the items, with p1 and p2 leading to an empty chest B; A is on p1's west face
     * and B on p2's east face.
     */
    void line(ItemStack... inA) {
        chest(a, inA);
        pipes(p1, p2);
        chest(b);
    }

    void branch() {
        pipes(p3, p4);
        chest(c);
    }

    @SuppressWarnings("unchecked")
    <A extends PipeAttachment> A attach(BlockPos pipe, Direction side, AttachmentType<A> type) {
        // CONSUME is the result for a successful placement, and the attachment is then read back
        // from the face.
        assertEquals(InteractionResult.CONSUME, w.useSide(pipe, side, new ItemStack(type.item()), false));
        return (A) w.pipe(pipe).getAttachment(side);
    }

    @SuppressWarnings("unchecked")
    <A extends PipeAttachment> A centre(BlockPos pipe, AttachmentType<A> type) {
        // A centre attachment is used through the pipe's top face.
        assertEquals(InteractionResult.CONSUME, w.useCentre(pipe, UP, new ItemStack(type.item()), false));
        return (A) w.pipe(pipe).getCentre();
    }

    /** Sets the attachment as its menu's action handling does. */
    void act(PipeAttachment attachment, int action, int value) {
        // handleAction returns true when it accepts the action and value, and the assertion fails
        // on any rejected setting.
        assertTrue(attachment.handleAction(w.player, action, value));
    }

    /** Puts an attachment upgrade of the tier into the attachment the way a player does: opens its menu and shift-clicks the upgrade in. */
    void upgrade(BlockPos pipe, Direction side, PipeTier tier) {
        ItemStack upgrade = new ItemStack(ModItems.attachmentUpgrades().get(tier).get());
        // Index 9 is the first main-inventory slot after the nine hotbar slots.
        w.player.getInventory().items.set(9, upgrade);
        w.useSide(pipe, side, ItemStack.EMPTY, false);
        AbstractContainerMenu menu = w.player.containerMenu;
        // The menu slot is found by stack identity (==), which picks the slot that shows this very
        // stack object.
        int slot = menu.slots.stream().filter(s -> s.getItem() == upgrade).findFirst().orElseThrow().index;
        menu.clicked(slot, 0, ClickType.QUICK_MOVE, w.player);
        w.player.closeContainer();
        // An empty slot 9 shows the shift-click moved the upgrade into the attachment.
        assertTrue(w.player.getInventory().items.get(9).isEmpty());
    }

    @Test
    void placingChecksTheSpotAndUsesUpOneItem() {
        pipes(p1, p2);
        chest(a);
        ItemStack extractor = new ItemStack(PipeAttachments.EXTRACTOR.item(), 3);
        // The north face of p1 at (1, -1) has no container, so placement fails with an explanation
        // and the stack keeps all 3 items.
        assertEquals(InteractionResult.FAIL, w.useSide(p1, N, extractor, false));
        assertEquals("message.shr00mspipes.needs_container", lastMessage());
        assertEquals(3, extractor.getCount());
        // The west face touches chest A, so the extractor is placed and one item is used.
        assertEquals(InteractionResult.CONSUME, w.useSide(p1, W, extractor, false));
        assertInstanceOf(ExtractorAttachment.class, w.pipe(p1).getAttachment(W));
        assertEquals(2, extractor.getCount());

        ItemStack vacuum = new ItemStack(PipeAttachments.VACUUM.item());
        // East of p1 is the pipe p2, which is no spot for a vacuum.
        assertEquals(InteractionResult.FAIL, w.useSide(p1, E, vacuum, false));
        assertEquals("message.shr00mspipes.cannot_place_attachment", lastMessage());
        assertEquals(1, vacuum.getCount());

        // With instant build, the placements below use no items, which is why the vacuum count
        // stays at 1.
        w.player.getAbilities().instabuild = true;
        centre(p2, PipeAttachments.DISTRIBUTOR);
        assertEquals(InteractionResult.FAIL, w.useCentre(p2, UP, new ItemStack(PipeAttachments.DETECTOR.item()), false));
        assertEquals("message.shr00mspipes.centre_occupied", lastMessage());
        assertInstanceOf(DistributorAttachment.class, w.pipe(p2).getCentre());
        assertEquals(InteractionResult.CONSUME, w.useSide(p2, UP, vacuum, false));
        assertEquals(1, vacuum.getCount());
    }

    @Test
    void extractorPullsWhatItsFilterAllowsWhenRedstoneLetsItAndSendsByDistribution() {
        line(new ItemStack(Items.RED_DYE, 8), new ItemStack(Items.PAPER, 8));
        branch();
        ExtractorAttachment extractor = attach(p1, W, PipeAttachments.EXTRACTOR);
        extractor.getFilter().setEntry(0, new ItemStack(Items.PAPER));
        act(extractor, PipeAttachment.ACTION_WHITELIST, 1);
        act(extractor, PipeAttachment.ACTION_REDSTONE, 1); // HIGH
        // The redstone mode is HIGH and there is no signal yet, so nothing is pulled.
        w.tick(30);
        assertEquals(8, count(a, Items.PAPER));

        // (1, 1) is directly south of p1, which powers the pipe.
        w.place(at(1, 1), Blocks.REDSTONE_BLOCK);
        w.tick(1);
        assertEquals(4, count(a, Items.PAPER)); // basic pipe: 4 items every 20 ticks
        w.tick(19);
        assertEquals(4, count(a, Items.PAPER));
        w.tick(1);
        // The second batch of 4 comes 20 ticks after the first.
        assertEquals(0, count(a, Items.PAPER));
        w.tick(40);
        // In the starting distribution mode all 8 paper go to B, two pipes from p1, and none to C,
        // four pipes away. The red dye stays because the filter allows only paper.
        assertEquals(List.of(8, 0, 8), List.of(count(b, Items.PAPER), count(c, Items.PAPER), count(a, Items.RED_DYE)));

        act(extractor, PipeAttachment.ACTION_DISTRIBUTION, 1); // FURTHEST
        chest(a, new ItemStack(Items.RED_DYE, 8), new ItemStack(Items.PAPER, 8));
        w.tick(120);
        // The counts are cumulative: B still holds its 8 from before, and FURTHEST sends the new 8
        // to C.
        assertEquals(List.of(8, 8), List.of(count(b, Items.PAPER), count(c, Items.PAPER)));

        act(extractor, PipeAttachment.ACTION_DISTRIBUTION, 2); // ROUND_ROBIN
        chest(a, new ItemStack(Items.RED_DYE, 8), new ItemStack(Items.PAPER, 8));
        w.tick(120);
        // Round robin splits the new 8 as 4 and 4, so each chest goes from 8 to 12.
        assertEquals(List.of(12, 12), List.of(count(b, Items.PAPER), count(c, Items.PAPER)));
    }

    @Test
    void filterAttachmentLetsOnlyMatchingItemsIntoItsContainer() {
        line(new ItemStack(Items.RED_DYE, 4), new ItemStack(Items.PAPER, 4));
        branch();
        // The extractor has no filter, so it pulls both dye and paper.
        attach(p1, W, PipeAttachments.EXTRACTOR);
        PipeAttachment filter = attach(p2, E, PipeAttachments.FILTER);
        filter.getFilter().setEntry(0, new ItemStack(Items.RED_DYE));
        act(filter, PipeAttachment.ACTION_WHITELIST, 1);
        w.tick(100);
        // Only red dye may enter B; the paper is refused there and goes on to C.
        assertEquals(List.of(4, 0), List.of(count(b, Items.RED_DYE), count(b, Items.PAPER)));
        assertEquals(List.of(0, 4), List.of(count(c, Items.RED_DYE), count(c, Items.PAPER)));

        // Turning whitelist off makes the red-dye entry a blacklist.
        act(filter, PipeAttachment.ACTION_WHITELIST, 0);
        chest(a, new ItemStack(Items.RED_DYE, 4), new ItemStack(Items.PAPER, 4));
        w.tick(100);
        assertEquals(List.of(4, 4), List.of(count(b, Items.RED_DYE), count(b, Items.PAPER)));
        // These are cumulative: the new paper goes to B and the new red dye to C, so each count
        // moves from 0 to 4.
        assertEquals(List.of(4, 4), List.of(count(c, Items.RED_DYE), count(c, Items.PAPER)));
    }

    @Test
    void retrieverFillsItsChestFromOtherChestsButNotFromItsOwnDoubleChest() {
        BlockPos own = at(0, 0), otherHalf = at(1, 0), r1 = at(0, 1), r2 = at(1, 1), r3 = at(2, 1), source = at(3, 1);
        w.level.setBlock(otherHalf, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The other half is placed first, and then this LEFT half; the assertion below confirms
        // the two joined into a double chest.
        w.level.setBlock(own, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT), Block.UPDATE_ALL);
        assertEquals(ChestType.RIGHT, w.level.getBlockState(otherHalf).getValue(ChestBlock.TYPE));
        ((ChestBlockEntity) w.level.getBlockEntity(otherHalf)).setItem(0, new ItemStack(Items.PAPER, 8));
        pipes(r1, r2, r3);
        chest(source, new ItemStack(Items.RED_DYE, 8), new ItemStack(Items.PAPER, 8));
        // r1 at (0, 1) touches the own half on its north face.
        PipeAttachment retriever = attach(r1, N, PipeAttachments.RETRIEVER);
        retriever.getFilter().setEntry(0, new ItemStack(Items.PAPER));
        act(retriever, PipeAttachment.ACTION_WHITELIST, 1);
        w.tick(100);
        assertEquals(8, count(own, Items.PAPER));
        assertEquals(List.of(8, 0), List.of(count(source, Items.RED_DYE), count(source, Items.PAPER)));
        // The paper in the other half of the same double chest is not taken; count reads each
        // half's block entity on its own.
        assertEquals(8, count(otherHalf, Items.PAPER));
    }

    @Test
    void gateShutBreaksTheJointAndReopensWhenTheSignalChanges() {
        line(new ItemStack(Items.PAPER, 8));
        attach(p1, W, PipeAttachments.EXTRACTOR);
        // The redstone block at (1, 1) powers p1, which shuts the gate on p1's east joint.
        w.place(at(1, 1), Blocks.REDSTONE_BLOCK);
        GateAttachment gate = attach(p1, E, PipeAttachments.GATE);
        w.tick(60);
        assertFalse(gate.isOpen());
        assertFalse(w.pipe(p1).isPipeConnected(E));
        // The joint is broken on both pipes, so no route from A to B remains.
        assertFalse(w.pipe(p2).isPipeConnected(W));
        assertEquals(List.of(8, 0), List.of(count(a, Items.PAPER), count(b, Items.PAPER)));

        w.place(at(1, 1), Blocks.AIR);
        w.tick(60);
        assertTrue(gate.isOpen());
        assertTrue(w.pipe(p1).isPipeConnected(E));
        // Once the signal is gone, the gate reopens, the joint comes back and all 8 paper reach B.
        assertEquals(List.of(0, 8), List.of(count(a, Items.PAPER), count(b, Items.PAPER)));
    }

    @Test
    void distributorSplitsByWeightAndWeightZeroClosesASide() {
        BlockPos d = p2, north = at(2, -1), south = at(2, 1);
        line(new ItemStack(Items.PAPER, 12));
        chest(north);
        chest(south);
        attach(p1, W, PipeAttachments.EXTRACTOR);
        DistributorAttachment distributor = centre(d, PipeAttachments.DISTRIBUTOR);
        // The weight action id is the base plus the face's ordinal, so each face has its own
        // action.
        act(distributor, DistributorAttachment.ACTION_WEIGHT + N.ordinal(), 2);
        // A weight of 0 closes the east side toward chest B.
        act(distributor, DistributorAttachment.ACTION_WEIGHT + E.ordinal(), 0);
        w.tick(100);
        // 8 and 4 out of 12 is the 2:1 ratio of north's weight of 2 against south's share, and B
        // gets nothing.
        assertEquals(List.of(8, 4, 0), List.of(count(north, Items.PAPER), count(south, Items.PAPER), count(b, Items.PAPER)));
    }

    @Test
    void detectorSignalsWhileMatchingItemsPassHoldsAndFeedsAComparator() {
        line(new ItemStack(Items.RED_DYE, 4), new ItemStack(Items.PAPER, 4));
        BlockPos comparator = at(2, -1);
        w.level.setBlock(comparator, Blocks.COMPARATOR.defaultBlockState().setValue(ComparatorBlock.FACING, S), Block.UPDATE_ALL);
        attach(p1, W, PipeAttachments.EXTRACTOR);
        DetectorAttachment detector = centre(p2, PipeAttachments.DETECTOR);
        detector.getFilter().setEntry(0, new ItemStack(Items.PAPER));
        act(detector, PipeAttachment.ACTION_WHITELIST, 1);
        int lit = -1, delivered = -1, dark = -1, comparatorPeak = 0;
        for (int t = 0; t < 120; t++) {
            w.tick(1);
            // Reads the signal the detector at p2 sends toward its north neighbour, the
            // comparator's square.
            int signal = w.level.getSignal(p2, N);
            if (signal > 0 && lit < 0) lit = t;
            if (count(b, Items.PAPER) > 0 && delivered < 0) delivered = t;
            // dark is the first unpowered tick after the first powered one.
            if (signal == 0 && lit >= 0 && dark < 0) dark = t;
            comparatorPeak = Math.max(comparatorPeak, ((ComparatorBlockEntity) w.level.getBlockEntity(comparator)).getOutputSignal());
        }
        assertEquals(4, count(b, Items.RED_DYE));
        assertEquals(4, count(b, Items.PAPER));
        assertTrue(lit > 30 && dark > delivered + 10, lit + " " + delivered + " " + dark); // red dye passed by ticks 16-32
        // The comparator reaches its top output of 15 while paper passes and is back at 0 by the
        // end.
        assertEquals(15, comparatorPeak);
        assertEquals(0, ((ComparatorBlockEntity) w.level.getBlockEntity(comparator)).getOutputSignal());
    }

    @Test
    void vacuumPullsItemEntitiesInRangeAndWaterSourcesIntoAFluidPipe() {
        pipes(p1);
        chest(p2);
        attach(p1, UP, PipeAttachments.VACUUM);
        // near floats 3 blocks above the pipe and far 6.2 blocks above it.
        ItemEntity near = new ItemEntity(w.level, 1.5, 67, 0.5, new ItemStack(Items.PAPER, 5), 0, 0, 0);
        ItemEntity far = new ItemEntity(w.level, 1.5, 70.2, 0.5, new ItemStack(Items.PAPER, 3), 0, 0, 0);
        w.level.addFreshEntity(near);
        w.level.addFreshEntity(far);
        w.tick(60);
        assertTrue(near.isRemoved());
        assertEquals(5, count(p2, Items.PAPER));
        // The exact unchanged height shows the vacuum did not touch the far item at all.
        assertEquals(70.2, far.getY());
        upgrade(p1, UP, PipeTier.IMPROVED); // range 3 -> 5
        w.tick(60);
        assertTrue(far.isRemoved());
        assertEquals(8, count(p2, Items.PAPER));

        // A second vacuum on the pipe, scanning on other ticks, leaves the first one's item alone:
        // it is pulled straight down into the top vacuum, not toward the side one.
        BlockPos q = at(10, 10);
        pipes(q);
        chest(at(10, 9));
        attach(q, UP, PipeAttachments.VACUUM);
        // The 3-tick gap puts the two vacuums' scans on different ticks.
        w.tick(3);
        attach(q, E, PipeAttachments.VACUUM);
        ItemEntity above = new ItemEntity(w.level, 10.5, 68.5, 10.5, new ItemStack(Items.PAPER, 2), 0, 0, 0);
        w.level.addFreshEntity(above);
        // Ticks until the item first moves, or 20 ticks at most.
        for (int t = 0; t < 20 && above.position().y == 68.5; t++) w.tick(1);
        // An unchanged x and a lower y mean the item moved straight down.
        assertEquals(List.of(10.5, true), List.of(above.position().x, above.position().y < 68.5));

        BlockPos fluid = at(5, 5), water = new BlockPos(5, 66, 5), water2 = water.relative(E);
        w.place(fluid, TestWorld.block("basic_fluid_pipe"));
        // Both water sources lie two blocks above the fluid pipe, side by side.
        w.place(water, Blocks.WATER);
        w.place(water2, Blocks.WATER);
        attach(fluid, UP, PipeAttachments.VACUUM);
        w.tick(40);
        // The fluid pipe's handler is read from its bottom face.
        var handler = w.level.getCapability(Capabilities.FluidHandler.BLOCK, fluid, Direction.DOWN);
        assertEquals(1000, handler.getFluidInTank(0).getAmount());
        // Exactly one of the two sources was taken to fill the 1000 in the tank.
        assertEquals(1, List.of(water, water2).stream().filter(p -> w.level.getBlockState(p).isAir()).count());
    }

    @Test
    void oneWayGuardOnAJointLetsItemsOnlyOutwardAndFlipsWithAWrench() {
        // a2 at (1, -1) is north of p1, and d at (2, 1) is south of p2; each extractor sends to
        // its furthest chest.
        BlockPos a2 = at(1, -1), d = at(2, 1);
        line(new ItemStack(Items.PAPER, 4));
        chest(a2);
        chest(d, new ItemStack(Items.RED_DYE, 4));
        act(attach(p1, W, PipeAttachments.EXTRACTOR), PipeAttachment.ACTION_DISTRIBUTION, 1); // FURTHEST
        act(attach(p2, S, PipeAttachments.EXTRACTOR), PipeAttachment.ACTION_DISTRIBUTION, 1);
        OneWayGuardAttachment guard = attach(p1, E, PipeAttachments.ONE_WAY_GUARD);
        w.tick(60); // paper may leave p1 for B, red dye may not enter p1 for A2
        // Red dye from d would reach a2 through p1, but the guard keeps it out of p1, so it goes
        // to B instead.
        assertEquals(List.of(4, 4, 0), List.of(count(b, Items.PAPER), count(b, Items.RED_DYE), count(a2, Items.RED_DYE)));

        w.useSide(p1, E, new ItemStack(ModItems.WRENCH.get()), false);
        // The wrench turns the guard to inward.
        assertTrue(guard.isInward());
        assertEquals("message.shr00mspipes.one_way_guard.flipped", lastMessage());
        chest(a, new ItemStack(Items.PAPER, 4));
        chest(d, new ItemStack(Items.RED_DYE, 4));
        w.tick(60);
        // Once the guard is flipped, paper cannot leave p1 eastward and goes to a2, and red dye
        // can now enter p1 and reach a2. B keeps its earlier 4 and 4.
        assertEquals(List.of(4, 4, 4, 4), List.of(count(b, Items.PAPER), count(b, Items.RED_DYE),
                count(a2, Items.PAPER), count(a2, Items.RED_DYE)));
    }

    @Test
    void upgradeRaisesRateAmountAndFilterSlotsAndComesOffWithTheAttachment() {
        line(new ItemStack(Items.PAPER, 64));
        ExtractorAttachment extractor = attach(p1, W, PipeAttachments.EXTRACTOR);
        // The basic filter has 3 slots; the improved upgrade doubles that to 6.
        assertEquals(3, extractor.getFilter().capacity());
        upgrade(p1, W, PipeTier.IMPROVED);
        assertEquals(6, extractor.getFilter().capacity());
        w.tick(1);
        assertEquals(56, count(a, Items.PAPER)); // 4 x 2.0
        w.tick(12);
        assertEquals(56, count(a, Items.PAPER));
        w.tick(1);
        // round(20 / 1.5) = round(13.33) = 13, so the second batch comes on tick 14, after 1 + 12
        // ticks showed no change.
        assertEquals(48, count(a, Items.PAPER)); // every round(20 / 1.5) ticks

        // The attachment and its upgrade are removed together.
        w.useSide(p1, W, new ItemStack(ModItems.WRENCH.get()), true);
        assertNull(w.pipe(p1).getAttachment(W));
        List<Item> got = w.player.getInventory().items.stream().filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList();
        // Both the extractor item and the improved upgrade come back to the player's inventory.
        assertTrue(got.containsAll(List.of(PipeAttachments.EXTRACTOR.item(), ModItems.attachmentUpgrades().get(PipeTier.IMPROVED).get())), got.toString());
    }
}
