/*
 * Runs with Mekanism loaded and checks the gas side of the pipes. Most tests build the same line
 * with line(): tank A, pipes P1 and P2, then tank B, going east at y 3. They tick the world and
 * read amounts off the TestChemicals tanks. Other checks go through a pipe face's chemical
 * capability, the filter menu driven by network payloads, the MekanismCompat dev helpers, and
 * AttachmentFilter matching on its own. Each test makes its own TestWorld.
 */
package com.belronix.shr00mspipes.compat.mekanism;

import static com.belronix.shr00mspipes.TestChemicals.ethene;
import static com.belronix.shr00mspipes.TestChemicals.hydrogen;
import static com.belronix.shr00mspipes.TestChemicals.oxygen;
import static com.belronix.shr00mspipes.TestChemicals.placeTank;
import static com.belronix.shr00mspipes.TestChemicals.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.TestChemicals;
import com.belronix.shr00mspipes.TestChemicals.Tank;
import com.belronix.shr00mspipes.TestWorld;
import com.belronix.shr00mspipes.attachment.AttachmentFilter;
import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.BufferedPipeUnit;
import com.belronix.shr00mspipes.channel.flow.ContentsView;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.network.AttachmentActionPayload;
import com.belronix.shr00mspipes.network.GhostSlotPayload;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mekanism present: gas pipes, chemical transport, chemical filters, the gas vacuum and the dev helpers. */
class MekanismGasTest {
    /**
     * A is (0,3,0), P1 (1,3,0), P2 (2,3,0) and B (3,3,0), so the pipes join the two tanks in a
     * straight line.
     */
    static final BlockPos A = new BlockPos(0, 3, 0), P1 = A.relative(Direction.EAST), P2 = P1.relative(Direction.EAST),
            B = P2.relative(Direction.EAST);

    @BeforeAll
    static void load() {
        TestWorld.load("mekanism");
    }

    /** Tank A, pipes P1 and P2 of the given kind, tank B; returns {A, B}. */
    static Tank[] line(TestWorld w, String pipe, long hydrogenInA) {
        Tank a = placeTank(w, A, hydrogen, hydrogenInA);
        w.place(P1, TestWorld.block(pipe));
        w.place(P2, TestWorld.block(pipe));
        return new Tank[] {a, placeTank(w, B, null, 0)};
    }

    static void attach(TestWorld w, BlockPos pos, Direction side, AttachmentType<?> type) {
        // The item placed is the one ModItems registers for the attachment type, used on the given
        // side of the pipe.
        w.useSide(pos, side, new ItemStack(ModItems.attachment(type).get()), false);
    }

    static IChemicalHandler capability(TestWorld w, BlockPos pos, Direction side) {
        // A null side asks for the block's unsided capability, which the first test expects a gas
        // pipe not to have.
        return w.level.getCapability(MekanismCompat.CHEMICAL_BLOCK, pos, side);
    }

    @Test
    void gasPipesAndThePipesChemicalHandlerExistWithMekanism() {
        List<String> pipes = BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals("shr00mspipes")).map(id -> id.getPath()).toList();
        // With Mekanism, the mod registers 40 blocks, 10 of them gas pipes.
        assertEquals(40, pipes.size());
        assertEquals(10, pipes.stream().filter(id -> id.endsWith("gas_pipe")).count());
        TestWorld w = new TestWorld();
        w.place(A, TestWorld.block("basic_universal_pipe"));
        // A universal pipe has four units with Mekanism loaded, one of them the gas unit.
        assertEquals(4, w.pipe(A).getUnits().size());
        assertTrue(w.pipe(A).getUnit(TransferChannel.GAS) instanceof GasPipeUnit);
        w.place(B, TestWorld.block("basic_gas_pipe"));
        w.tick(1);
        IChemicalHandler handler = capability(w, B, Direction.UP);
        // The face takes all 150 offered, an empty remainder, but an extract of 100 gives nothing
        // back, while the tank view still reports the 150 held.
        assertTrue(handler.insertChemical(stack(hydrogen, 150), Action.EXECUTE).isEmpty());
        assertTrue(handler.extractChemical(100, Action.EXECUTE).isEmpty());
        assertEquals(150, handler.getChemicalInTank(0).getAmount());
        assertNull(capability(w, B, null));
    }

    @Test
    void extractorMovesGasAtTheTierRateAndATankMayPushIntoAPipe() {
        TestWorld w = new TestWorld();
        Tank[] t = line(w, "basic_gas_pipe", 5000);
        attach(w, P1, Direction.WEST, PipeAttachments.EXTRACTOR);
        w.tick(5);
        // Five ticks move 1000 out of 5000, that is 200 a tick at the basic tier.
        assertEquals(4000, t[0].amount());
        assertEquals(1000, t[1].amount());
        // a tank below P1 pushes into that face, as a Mekanism tank's auto-eject does: the face takes the rate
        placeTank(w, P1.relative(Direction.DOWN), null, 0);
        IChemicalHandler face = capability(w, P1, Direction.DOWN);
        // Of the 500 offered, 300 come back, so the face took 200, the same 200 per tick rate, and
        // the face then reports those 200.
        assertEquals(300, face.insertChemical(stack(hydrogen, 500), Action.EXECUTE).getAmount());
        assertEquals(200, face.getChemicalInTank(0).getAmount());
    }

    @Test
    void bufferFillsWhileTheDestinationRefusesShowsOnClearPipesOutlivesAnUpgradeAndDrainsLater() {
        TestWorld w = new TestWorld();
        Tank[] t = line(w, "basic_clear_gas_pipe", 8000);
        // Tank B refusing input makes the gas pile up in the pipes.
        t[1].input = false;
        attach(w, P1, Direction.WEST, PipeAttachments.EXTRACTOR);
        w.tick(30);
        // Thirty ticks at 200 could move 6000, but A stops at 4000. So the two pipes filled up
        // after taking 8000 − 4000 = 4000.
        assertEquals(4000, t[0].amount());
        // The client-side copy of the clear pipe P2 exposes what it holds through contentsView(),
        // here the hydrogen sprite and a gaseous flag.
        ContentsView view = ((BufferedPipeUnit<?, ?>) ((PipeBlockEntity) w.client.getBlockEntity(P2)).getUnit(TransferChannel.GAS)).contentsView();
        assertEquals(List.of("mekanism:chemical/hydrogen", true), List.of(view.sprite().toString(), view.gaseous()));
        w.useCentre(P1, Direction.UP, new ItemStack(TestWorld.item("improved_pipe_upgrade")), false);
        w.tick(1);
        // the upgraded pipe carried its share over (saved and loaded) and now extracts at the improved rate (600)
        assertEquals(List.of(3400L, 4600L), List.of(t[0].amount(), capability(w, P2, Direction.UP).getChemicalInTank(0).getAmount()));
        t[1].input = true;
        w.tick(50);
        // Once B takes input again, 50 ticks are enough for all 8000 to reach it.
        assertEquals(8000, t[1].amount());
    }

    @Test
    void retrieverFillsItsTankFromTheOthers() {
        TestWorld w = new TestWorld();
        Tank[] t = line(w, "improved_gas_pipe", 5000);
        attach(w, P2, Direction.EAST, PipeAttachments.RETRIEVER);
        w.tick(3);
        // Three ticks on improved pipes move 1800, which is 600 a tick, the same improved rate the
        // upgrade test sees.
        assertEquals(1800, t[1].amount());
        assertEquals(3200, t[0].amount());
    }

    @Test
    void filterAttachmentHoldingAChemicalLetsOnlyThatChemicalThrough() {
        TestWorld w = new TestWorld();
        Tank[] t = line(w, "basic_gas_pipe", 0);
        placeTank(w, P1.relative(Direction.DOWN), oxygen, 1000);
        attach(w, P1, Direction.WEST, PipeAttachments.EXTRACTOR);
        attach(w, P1, Direction.DOWN, PipeAttachments.EXTRACTOR);
        attach(w, P2, Direction.EAST, PipeAttachments.FILTER);
        // Using an empty hand on the filter opens its menu. The menu's container id is then needed
        // to address the ghost-slot and whitelist payloads sent to the server.
        w.useSide(P2, Direction.EAST, ItemStack.EMPTY, false);
        int id = w.player.containerMenu.containerId;
        // Slot 0 gets a hydrogen canister, and the whitelist action set to 1 turns the filter into
        // an allow list.
        PacketDistributor.sendToServer(new GhostSlotPayload(id, 0, TestChemicals.canisterOf(hydrogen)));
        PacketDistributor.sendToServer(new AttachmentActionPayload(id, PipeAttachment.ACTION_WHITELIST, 1));
        w.tick(6);
        // Only the oxygen tank had anything to give, so nothing may pass the hydrogen-only filter
        // into B.
        assertEquals(0, t[1].amount());
        // Refilling A with hydrogen gives the west extractor something the filter allows, and all
        // 1000 must then arrive within six ticks.
        t[0].stored = stack(hydrogen, 1000);
        w.tick(6);
        assertEquals(1000, t[1].amount());
    }

    @Test
    void vacuumPullsFromChemicalBlocksInRangeButNotFromItsOwnDestinations() {
        TestWorld w = new TestWorld();
        Tank[] t = line(w, "basic_gas_pipe", 0);
        // Tank A is removed so P1's west face is free for the vacuum.
        w.level.removeBlock(A, false);
        t[1].stored = stack(hydrogen, 1000);
        t[1].input = false; // an output tank: a destination of the network that only gives
        // near sits at x −2, three blocks west of P1, and far sits at x 5, east of B.
        Tank near = placeTank(w, A.offset(-2, 0, 0), hydrogen, 1000), far = placeTank(w, B.offset(2, 0, 0), hydrogen, 1000);
        attach(w, P1, Direction.WEST, PipeAttachments.VACUUM);
        w.tick(3); // the network forms on the first tick, then the vacuum pulls the rate (200) a tick
        assertEquals(600, near.amount());
        w.tick(5);
        // After five more ticks, near is empty, while B, though it holds hydrogen and only gives,
        // and far both keep their 1000.
        assertEquals(List.of(0L, 1000L, 1000L), List.of(near.amount(), t[1].amount(), far.amount()));
        // The 1000 pulled from near stays in the pipe network, since B takes no input and dev
        // amount at P1 reports it.
        assertEquals(1000, MekanismCompat.devAmount(w.level, P1));
    }

    @Test
    void devHelpersFillProbeAndCountChemicals() {
        TestWorld w = new TestWorld();
        Tank[] t = line(w, "basic_gas_pipe", 0);
        // devFill returns the amount put in: 700 for hydrogen, and 0 both for an unknown chemical
        // id and for "mekanism:empty".
        assertEquals(700, MekanismCompat.devFill(w.level, A, "mekanism:hydrogen", 700));
        assertEquals(700, t[0].amount());
        assertEquals(0, MekanismCompat.devFill(w.level, A, "mekanism:unobtainium", 700));
        assertEquals(0, MekanismCompat.devFill(w.level, B, "mekanism:empty", 700));
        // The probe writes two numbers with a slash, and here the second one matches the 700 just
        // filled into A.
        assertEquals("1000/700", MekanismCompat.devProbe(w.level, A, Direction.EAST));
        w.tick(1);
        assertEquals("200/0", MekanismCompat.devProbe(w.level, P1, Direction.UP));
        // The probe of P1's face toward P2 gives "-", and devAmount gives −1 above A, where no
        // block was placed.
        assertEquals("-", MekanismCompat.devProbe(w.level, P1, Direction.EAST));
        assertEquals(700, MekanismCompat.devAmount(w.level, A));
        assertEquals(-1, MekanismCompat.devAmount(w.level, A.relative(Direction.UP)));
    }

    @Test
    void chemicalFiltersMatchExactlyByTagOrByMod() {
        AttachmentFilter filter = new AttachmentFilter();
        filter.setEntry(0, TestChemicals.canisterOf(hydrogen));
        filter.setWhitelist(true);
        // Each expected string lists the three chemicals in order, with "-" after each one the
        // filter rejects. Mode 0 matches exactly, mode 1 by tag and mode 2 by mod.
        String[] expected = {"hydrogen oxygen- ethene-", "hydrogen oxygen- ethene", "hydrogen oxygen ethene-"};
        for (int mode = 0; mode < 3; mode++) {
            // Only one of the two flags is set per mode, and mode 0 sets neither, so exact
            // matching is tested on its own.
            filter.setMatchTags(mode == 1);
            filter.setMatchMod(mode == 2);
            StringBuilder ops = new StringBuilder(), support = new StringBuilder();
            for (var chemical : List.of(hydrogen, oxygen, ethene)) {
                String name = chemical.unwrapKey().orElseThrow().location().getPath();
                // Mode 1, for example, builds " hydrogen oxygen- ethene", which trim() turns into
                // the expected string. GasOps and the filter's own matchesResource must give the
                // same string.
                ops.append(' ').append(name).append(GasOps.INSTANCE.filterMatches(filter, stack(chemical, 1)) ? "" : "-");
                support.append(' ').append(name).append(filter.matchesResource(stack(chemical, 1)) ? "" : "-");
            }
            assertEquals(expected[mode], ops.toString().trim());
            assertEquals(expected[mode], support.toString().trim());
        }
        filter.setMatchMod(false);
        filter.setWhitelist(false);
        // With the list inverted and exact matching, hydrogen is refused and oxygen passes, and
        // matchesResource agrees for hydrogen.
        assertEquals(List.of(false, true, false), List.of(GasOps.INSTANCE.filterMatches(filter, stack(hydrogen, 1)),
                GasOps.INSTANCE.filterMatches(filter, stack(oxygen, 1)), filter.matchesResource(stack(hydrogen, 1))));
    }
}
