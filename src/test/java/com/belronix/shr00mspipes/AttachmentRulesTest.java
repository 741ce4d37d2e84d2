/*
 * Checks the rules the attachments follow, using two kinds of setup. Some tests use bare objects:
 * an AttachmentFilter whose slot count comes from a supplier, and DistributionHelper given a
 * seeded RandomSource. Others place attachments in a fresh TestWorld and change them through
 * handleAction with the server player, then read the results directly. The fixed seeds keep the
 * random orders and splits the same on every run.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;
import com.belronix.shr00mspipes.attachment.DeliveryTarget;
import com.belronix.shr00mspipes.attachment.DistributionHelper;
import com.belronix.shr00mspipes.attachment.DistributionMode;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the attachments rest on: filter matching, redstone modes, distribution orders and splits, detector modes. */
class AttachmentRulesTest {
    static final Direction N = Direction.NORTH, S = Direction.SOUTH, E = Direction.EAST;

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    static ItemStack stack(Item item) {
        return new ItemStack(item);
    }

    @Test
    void filterMatchesByItemComponentsTagAndModInBothModes() {
        // By default the filter is a blacklist, so an empty filter passes paper; an empty stack
        // never matches. As a whitelist, an empty filter passes nothing.
        AttachmentFilter filter = new AttachmentFilter(() -> 3);
        assertTrue(filter.matches(stack(Items.PAPER)));
        assertFalse(filter.matches(ItemStack.EMPTY));
        filter.setWhitelist(true);
        assertFalse(filter.matches(stack(Items.PAPER)));

        ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        filter.setEntry(0, water);
        ItemStack plainPotion = stack(Items.POTION);
        // The entry is a water potion, yet a plain potion matches it until components are
        // compared. Stack count never matters: a count of 3 still matches.
        assertTrue(filter.matches(plainPotion));
        filter.setMatchComponents(true);
        assertFalse(filter.matches(plainPotion));
        assertTrue(filter.matches(water.copyWithCount(3)));
        assertFalse(filter.matches(stack(Items.PAPER)));

        ItemStack extractor = stack(PipeAttachments.EXTRACTOR.item());
        ItemStack retriever = stack(PipeAttachments.RETRIEVER.item());
        ItemStack wrench = stack(ModItems.WRENCH.get());
        filter.setEntry(0, ItemStack.EMPTY);
        filter.setEntry(1, extractor);
        assertFalse(filter.matches(retriever));
        filter.setMatchTags(true); // both in shr00mspipes:attachments
        // The match-tags option lets a retriever match the extractor entry, while the wrench still
        // fails. Turning on match-mod makes the wrench match as well, but paper still does not.
        assertTrue(filter.matches(retriever));
        assertFalse(filter.matches(wrench));
        filter.setMatchMod(true);
        assertTrue(filter.matches(wrench));
        assertFalse(filter.matches(stack(Items.PAPER)));

        // Switching back to a blacklist reverses every result: the wrench is rejected and paper
        // passes.
        filter.setWhitelist(false);
        assertFalse(filter.matches(wrench));
        assertTrue(filter.matches(stack(Items.PAPER)));
    }

    @Test
    void filterIgnoresEntriesPastItsSlotCountAndMatchesFluidsByTheirContainers() {
        // The slot count lives in an array so the test can change it after the filter is built.
        int[] slots = {6};
        AttachmentFilter filter = new AttachmentFilter(() -> slots[0]);
        filter.setWhitelist(true);
        filter.setEntry(4, stack(Items.WATER_BUCKET));
        filter.setEntry(5, stack(Items.PAPER));
        // A fluid matches through an entry holding its bucket, so water passes and lava fails.
        assertTrue(filter.matches(new FluidStack(Fluids.WATER, 250)));
        assertFalse(filter.matches(new FluidStack(Fluids.LAVA, 250)));
        assertTrue(filter.matchesResource(new FluidStack(Fluids.WATER, 1)));
        // With three slots, only indices 0 to 2 are active. Entries 4 and 5 are kept but ignored
        // and counted as inactive, and the entry at index 3 is ignored as well. Raising the count
        // back to six brings paper back.
        slots[0] = 3;
        assertFalse(filter.matches(new FluidStack(Fluids.WATER, 250)));
        assertFalse(filter.matches(stack(Items.PAPER)));
        assertEquals(2, filter.inactiveCount());
        filter.setEntry(3, stack(Items.RED_DYE));
        assertFalse(filter.matches(stack(Items.RED_DYE)));
        slots[0] = 6;
        assertTrue(filter.matches(stack(Items.PAPER)));
        assertFalse(filter.matches(stack(Items.RED_DYE)));

        // As a whitelist, a Long resource matches while a String of unknown type does not. The
        // blacklist lets the unknown type through.
        assertTrue(filter.matchesResource(42L));
        assertFalse(filter.matchesResource("unknown resource"));
        filter.setWhitelist(false);
        assertTrue(filter.matchesResource("unknown resource"));
    }

    @Test
    void redstoneModesGateAnAttachmentByThePipesSignal() {
        // byIndex wraps: -1 gives NEVER and 4 gives ALWAYS. Modes 0 to 3 give unpowered results
        // true, false, true, false and powered results true, true, false, false. So mode 0 is
        // always active, 1 needs power, 2 needs no power, and 3 is never active.
        assertSame(RedstoneMode.NEVER, RedstoneMode.byIndex(-1));
        assertSame(RedstoneMode.ALWAYS, RedstoneMode.byIndex(4));

        TestWorld w = new TestWorld();
        BlockPos pipe = new BlockPos(1, 64, 0);
        w.place(new BlockPos(0, 64, 0), Blocks.CHEST);
        w.place(pipe, TestWorld.block("basic_item_pipe"));
        w.useSide(pipe, Direction.WEST, stack(PipeAttachments.EXTRACTOR.item()), false);
        PipeAttachment extractor = w.pipe(pipe).getAttachment(Direction.WEST);
        List<Boolean> unpowered = new ArrayList<>(), powered = new ArrayList<>();
        for (int mode = 0; mode < 4; mode++) {
            extractor.handleAction(w.player, PipeAttachment.ACTION_REDSTONE, mode);
            unpowered.add(extractor.isRedstoneActive());
        }
        // A redstone block on top of the pipe powers it from the next tick.
        w.place(pipe.relative(Direction.UP), Blocks.REDSTONE_BLOCK);
        w.tick(1);
        for (int mode = 0; mode < 4; mode++) {
            extractor.handleAction(w.player, PipeAttachment.ACTION_REDSTONE, mode);
            powered.add(extractor.isRedstoneActive());
        }
        assertEquals(List.of(true, false, true, false), unpowered);
        assertEquals(List.of(true, true, false, false), powered);
    }

    @Test
    void distributionOrdersNearestFurthestRoundRobinAndRandom() {
        List<String> nearest = List.of("a", "b", "c");
        RandomSource random = RandomSource.create(7);
        assertEquals(nearest, DistributionHelper.order(nearest, DistributionMode.NEAREST, 0, random));
        assertEquals(List.of("c", "b", "a"), DistributionHelper.order(nearest, DistributionMode.FURTHEST, 0, random));
        // Round robin starts at the offset taken modulo the list size. An offset of 5 gives index
        // 2, so the order starts at c; an offset of -2 gives index 1, so it starts at b.
        assertEquals(List.of("c", "a", "b"), DistributionHelper.order(nearest, DistributionMode.ROUND_ROBIN, 5, random));
        assertEquals(List.of("b", "c", "a"), DistributionHelper.order(nearest, DistributionMode.ROUND_ROBIN, -2, random));
        List<String> shuffled = DistributionHelper.order(nearest, DistributionMode.RANDOM, 0, random);
        assertEquals(List.of("a", "b", "c"), shuffled.stream().sorted().toList());
        List<String> one = List.of("x");
        // A single-element list comes back as the same instance.
        assertSame(one, DistributionHelper.order(one, DistributionMode.FURTHEST, 0, random));
    }

    @Test
    void splitWithoutADistributorFillsInOrderOrRationsRoundRobin() {
        TestWorld w = new TestWorld();
        List<DeliveryTarget> targets = new ArrayList<>();
        for (int x = 5; x < 8; x++) {
            w.place(new BlockPos(x, 64, 5), TestWorld.block("basic_item_pipe"));
            PipeUnit unit = w.pipe(new BlockPos(x, 64, 5)).getUnit(TransferChannel.ITEM);
            // The three targets are pipes at x 5, 6 and 7 with capacities 2, 10 and 10.
            targets.add(new DeliveryTarget(unit, N, x == 5 ? 2 : 10));
        }
        RandomSource random = RandomSource.create(1);
        // Round robin fills the first pipe only up to its cap of 2 and shares the rest evenly, 4
        // and 4. Nearest fills in order: 2, then 8. Furthest fills the last pipe to 10 and the
        // middle with the remaining 2. An amount of zero gives all zeros.
        assertArrayEquals(new long[] {2, 4, 4}, DistributionHelper.split(null, targets, 10, DistributionMode.ROUND_ROBIN, 0, random));
        assertArrayEquals(new long[] {2, 8, 0}, DistributionHelper.split(null, targets, 10, DistributionMode.NEAREST, 0, random));
        assertArrayEquals(new long[] {0, 2, 10}, DistributionHelper.split(null, targets, 12, DistributionMode.FURTHEST, 0, random));
        assertArrayEquals(new long[3], DistributionHelper.split(null, targets, 0, DistributionMode.NEAREST, 0, random));
    }

    @Test
    void distributorSplitsByWeightRoundRobinOrRandomAndSkipsWeightZero() {
        TestWorld w = new TestWorld();
        BlockPos pos = new BlockPos(0, 64, 0);
        w.place(pos, TestWorld.block("basic_item_pipe"));
        w.useCentre(pos, Direction.UP, stack(PipeAttachments.DISTRIBUTOR.item()), false);
        DistributorAttachment distributor = (DistributorAttachment) w.pipe(pos).getCentre();
        long[] caps = new long[6];
        // Each of north, south and east may take up to 100; the other sides can take nothing.
        caps[N.ordinal()] = caps[S.ordinal()] = caps[E.ordinal()] = 100;
        distributor.handleAction(w.player, DistributorAttachment.ACTION_WEIGHT + N.ordinal(), 3);
        distributor.handleAction(w.player, DistributorAttachment.ACTION_WEIGHT + E.ordinal(), 0);
        // Candidate sides are a bitmask indexed by direction ordinal.
        int sides = 1 << N.ordinal() | 1 << S.ordinal() | 1 << E.ordinal();
        List<Direction> picks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int d = distributor.choose(sides);
            picks.add(Direction.values()[d]);
            distributor.commit(d, sides);
        }
        // North has weight 3 and south keeps its default. Four choose and commit rounds pick north
        // three times, then south, and east, with weight 0, is never picked.
        assertEquals(List.of(N, N, N, S), picks);
        long[] weighted = distributor.splitAmount(10, caps);
        // A weighted split of 10 gives north 8, south 2 and east 0.
        assertEquals(List.of(8L, 2L, 0L), List.of(weighted[N.ordinal()], weighted[S.ordinal()], weighted[E.ordinal()]));

        distributor.handleAction(w.player, DistributorAttachment.ACTION_MODE, 1); // ROUND_ROBIN
        long[] even = distributor.splitAmount(10, caps);
        // Round robin ignores the weights: 10 splits 5 and 5, and the picks alternate N, S, N.
        assertEquals(List.of(5L, 5L, 0L), List.of(even[N.ordinal()], even[S.ordinal()], even[E.ordinal()]));
        picks.clear();
        for (int i = 0; i < 3; i++) {
            int d = distributor.choose(sides);
            picks.add(Direction.values()[d]);
            distributor.commit(d, sides);
        }
        assertEquals(List.of(N, S, N), picks);

        distributor.handleAction(w.player, DistributorAttachment.ACTION_MODE, 2); // RANDOM
        long[] random = distributor.splitAmount(150, caps);
        assertEquals(0, random[E.ordinal()]);
        // Random mode still leaves east out, and all 150 go to north and south.
        assertEquals(150, random[N.ordinal()] + random[S.ordinal()]);
        assertTrue(IntStream.range(0, 50).map(i -> distributor.choose(sides)).allMatch(d -> d == N.ordinal() || d == S.ordinal()));
        // When the only candidate has weight 0, choose returns -1.
        assertEquals(-1, distributor.choose(1 << E.ordinal()));
    }

    @Test
    void detectorInvertsInInvertedModeAndIgnoresItsFilterInAnyMode() {
        TestWorld w = new TestWorld();
        BlockPos pos = new BlockPos(0, 64, 0);
        w.place(pos, TestWorld.block("basic_item_pipe"));
        w.useCentre(pos, Direction.UP, stack(PipeAttachments.DETECTOR.item()), false);
        PipeBlockEntity pipe = w.pipe(pos);
        DetectorAttachment detector = (DetectorAttachment) pipe.getCentre();
        // The detector is a whitelist holding paper, so red dye is outside its filter.
        detector.getFilter().setEntry(0, stack(Items.PAPER));
        detector.handleAction(w.player, PipeAttachment.ACTION_WHITELIST, 1);

        // In the mode the detector starts in, a red dye passing gives no signal.
        DetectorAttachment.onPass(pipe, null, E, TransferChannel.ITEM, stack(Items.RED_DYE), 4);
        w.tick(1);
        assertEquals(0, w.level.getSignal(pos, N));
        detector.handleAction(w.player, DetectorAttachment.ACTION_MODE, 0); // ANY
        DetectorAttachment.onPass(pipe, null, E, TransferChannel.ITEM, stack(Items.RED_DYE), 4);
        w.tick(1);
        // In mode 0, ANY, the same red dye raises a full signal of 15 and a comparator output
        // above zero.
        assertEquals(15, w.level.getSignal(pos, N));
        assertTrue(w.level.getBlockState(pos).getAnalogOutputSignal(w.level, pos) > 0);

        // In mode 2, inverted, the signal is 0 one tick after switching and 15 after fifteen more
        // ticks with nothing passing. Then paper being present drops it back to 0.
        detector.handleAction(w.player, DetectorAttachment.ACTION_MODE, 2); // INVERTED
        w.tick(1);
        assertEquals(0, w.level.getSignal(pos, N));
        w.tick(15);
        assertEquals(15, w.level.getSignal(pos, N));
        DetectorAttachment.onPresence(pipe, null, E, TransferChannel.ITEM, stack(Items.PAPER));
        w.tick(1);
        assertEquals(0, w.level.getSignal(pos, N));
        // Redstone mode 3, NEVER, keeps the signal at 0 even after twenty ticks.
        detector.handleAction(w.player, PipeAttachment.ACTION_REDSTONE, 3); // NEVER
        w.tick(20);
        assertEquals(0, w.level.getSignal(pos, N));
    }
}
