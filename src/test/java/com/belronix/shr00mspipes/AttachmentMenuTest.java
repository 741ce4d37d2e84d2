/*
 * Each test drives one TestWorld that holds a server player and a client-side local player. open()
 * places a pipe with a chest east of it, puts an attachment on the pipe and opens its menu. The
 * test then sends payloads or inventory clicks from the client menu and checks three things: the
 * server attachment, the client menu's synced data, and, through saved(), the state read back
 * after the chunk reloads. act() and click() read the container id from the current client menu on
 * every call, so they always address whichever menu is open at that moment.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.attachment.guard.OneWayGuardAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.menu.AttachmentMenu;
import com.belronix.shr00mspipes.network.AttachmentActionPayload;
import com.belronix.shr00mspipes.network.GhostSlotPayload;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Attachment menus opened by the player, and the payloads the client menu sends to the server. */
class AttachmentMenuTest {
    /**
     * Every test uses this position, so a test that opens a second menu must first destroy the
     * pipe placed by the earlier open().
     */
    private static final BlockPos PIPE = new BlockPos(2, 1, 0);

    /**
     * JUnit makes a new test instance for each test method by default, so each test starts with a
     * fresh world.
     */
    private final TestWorld world = new TestWorld();

    @BeforeAll
    static void load() {
        // Runs once before any test in the class, ahead of the per-instance TestWorld use.
        TestWorld.load();
    }

    /**
     * Places a pipe (with a chest east of it), puts the attachment on the given side (null: the centre) and
     * opens its menu with an empty hand.
     */
    private AttachmentMenu open(String pipe, String attachment, Direction side) {
        world.place(PIPE, TestWorld.block(pipe));
        world.place(PIPE.relative(Direction.EAST), Blocks.CHEST);
        world.tick(1);
        // A null side means the centre of the pipe. The first use, holding the attachment item,
        // places the attachment. The second use, with an empty hand, opens its menu.
        if (side == null) {
            world.useCentre(PIPE, Direction.UP, new ItemStack(TestWorld.item(attachment)), false);
            world.useCentre(PIPE, Direction.UP, ItemStack.EMPTY, false);
        } else {
            world.useSide(PIPE, side, new ItemStack(TestWorld.item(attachment)), false);
            world.useSide(PIPE, side, ItemStack.EMPTY, false);
        }
        // Returns the server-side menu; the matching client menu is read separately with
        // clientMenu().
        return assertInstanceOf(AttachmentMenu.class, world.player.containerMenu);
    }

    private AttachmentMenu clientMenu() {
        return assertInstanceOf(AttachmentMenu.class, world.localPlayer.containerMenu);
    }

    private void act(int action, int value) {
        // Goes out as a real serverbound payload, so the server's own checks on container id and
        // player apply, as the refusal test below relies on.
        PacketDistributor.sendToServer(new AttachmentActionPayload(clientMenu().containerId, action, value));
    }

    private void click(int slot, ClickType type) {
        // The click goes through the client game mode, just like a player's click, so it is
        // applied on the client and sent on to the server.
        Minecraft.getInstance().gameMode.handleInventoryMouseClick(clientMenu().containerId, slot, 0, type, world.localPlayer);
    }

    /** The attachment on that side of the pipe once its chunk is saved and loaded again. */
    private PipeAttachment saved(Direction side) {
        // Saving and loading the chunk means the attachment returned was rebuilt from its stored
        // data, not the live object.
        world.level.reloadChunk(new ChunkPos(PIPE));
        return world.pipe(PIPE).getAttachment(side);
    }

    @Test
    void emptyHandOrWrenchOpensTheMenuOnBothSidesUntilPipeOrAttachmentGoesOrThePlayerLeaves() {
        AttachmentMenu server = open("basic_item_pipe", "filter", Direction.UP);
        AttachmentMenu client = clientMenu();
        // Server and client hold separate menu objects that share one containerId, which is how
        // payloads find the right menu.
        assertNotSame(server, client);
        assertEquals(server.containerId, client.containerId);
        assertEquals(PIPE, client.getPos());
        assertEquals(Direction.UP, client.getSide());
        assertEquals(server.getTypeId(), client.getTypeId());
        // The flag loop doubles from 1 up to FLAG_AUX, so it checks every single-bit flag up to
        // and including that one.
        for (int flag = 1; flag <= AttachmentMenu.FLAG_AUX; flag <<= 1) {
            assertEquals(server.has(flag), client.has(flag), "flag " + flag);
        }
        // A basic filter with no upgrade has three entries; the upgrade test below shows an
        // improved upgrade raises this to six.
        assertEquals(3, client.filterCapacity());
        assertEquals(server.slots.size(), client.slots.size());
        for (int i = 0; i < AttachmentMenu.DATA_COUNT; i++) {
            assertEquals(server.getData(i), client.getData(i), "data " + i);
        }

        // Once the pipe is gone, both the server and the client menu fall back to the player's
        // inventory menu after one tick.
        world.level.destroyBlock(PIPE, false);
        world.tick(1);
        assertSame(world.player.inventoryMenu, world.player.containerMenu);
        assertSame(world.localPlayer.inventoryMenu, world.localPlayer.containerMenu);

        open("basic_item_pipe", "filter", Direction.UP);
        world.useSide(PIPE, Direction.UP, new ItemStack(TestWorld.item("wrench")), false);
        // A plain wrench click on the side opens a new menu rather than keeping the old client
        // menu.
        assertNotSame(client, clientMenu());
        // The wrench use with the flag set, then a fresh filter placement, ends with the client
        // back on its inventory menu, so the old menu does not outlive this change to the
        // attachment.
        world.useSide(PIPE, Direction.UP, new ItemStack(TestWorld.item("wrench")), true);
        world.useSide(PIPE, Direction.UP, new ItemStack(TestWorld.item("filter")), false);
        world.tick(1);
        assertSame(world.localPlayer.inventoryMenu, world.localPlayer.containerMenu);

        world.useSide(PIPE, Direction.UP, ItemStack.EMPTY, false);
        clientMenu();
        // Moving the player twenty blocks away closes the open menu on the next tick.
        world.player.setPos(20, 1, 0);
        world.tick(1);
        assertSame(world.localPlayer.inventoryMenu, world.localPlayer.containerMenu);
    }

    @Test
    void actionPayloadsChangeTheAttachmentSaveItAndShowInTheClientMenu() {
        open("basic_universal_pipe", "extractor", Direction.EAST);
        act(PipeAttachment.ACTION_REDSTONE, 2);
        act(PipeAttachment.ACTION_DISTRIBUTION, 3);
        act(PipeAttachment.ACTION_WHITELIST, 1);
        act(PipeAttachment.ACTION_MATCH_COMPONENTS, 1);
        act(PipeAttachment.ACTION_MATCH_TAGS, 1);
        act(PipeAttachment.ACTION_MATCH_MOD, 1);
        act(PipeAttachment.ACTION_CHANNEL, TransferChannel.FLUID.ordinal());
        act(PipeAttachment.ACTION_PRIORITY, 42);
        AttachmentMenu client = clientMenu();
        // Data indices 0 to 6 hold, in order, redstone mode, distribution mode, whitelist, match
        // components, match tags, match mod and channel; priority sits apart at DATA_PRIORITY.
        int[] expected = {2, 3, 1, 1, 1, 1, TransferChannel.FLUID.ordinal()};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], client.getData(i), "data " + i);
        }
        assertEquals(42, client.getData(AttachmentMenu.DATA_PRIORITY));

        // Reading the values back after a reload proves the actions were saved, not just mirrored
        // into the menu.
        PipeAttachment saved = saved(Direction.EAST);
        assertEquals(2, saved.getRedstoneMode().ordinal());
        assertEquals(3, saved.getDistributionMode().ordinal());
        assertTrue(saved.getFilter().isWhitelist() && saved.getFilter().isMatchMod());
        assertEquals(TransferChannel.FLUID, saved.getChannel());
        assertEquals(42, saved.getPriority());
    }

    @Test
    void refusedChannelClampedPriorityAndActionsForAnotherMenuChangeNothingElse() {
        open("basic_universal_pipe", "extractor", Direction.EAST);
        // The basic universal pipe's extractor refuses GAS, so the channel stays ITEM.
        act(PipeAttachment.ACTION_CHANNEL, TransferChannel.GAS.ordinal());
        // Priority is clamped to the range -100 to 100: 250 gives 100 and -250 gives -100.
        act(PipeAttachment.ACTION_PRIORITY, 250);
        assertEquals(TransferChannel.ITEM.ordinal(), clientMenu().getData(AttachmentMenu.DATA_CHANNEL));
        assertEquals(100, clientMenu().getData(AttachmentMenu.DATA_PRIORITY));
        act(PipeAttachment.ACTION_PRIORITY, -250);
        assertEquals(-100, clientMenu().getData(AttachmentMenu.DATA_PRIORITY));

        int id = clientMenu().containerId;
        // An action sent with the wrong container id is ignored. The one sent after the player
        // moves away is ignored too, so the redstone mode is still 0.
        PacketDistributor.sendToServer(new AttachmentActionPayload(id + 1, PipeAttachment.ACTION_REDSTONE, 3));
        world.player.setPos(20, 1, 0);
        PacketDistributor.sendToServer(new AttachmentActionPayload(id, PipeAttachment.ACTION_REDSTONE, 3));
        assertEquals(0, world.pipe(PIPE).getAttachment(Direction.EAST).getRedstoneMode().ordinal());
    }

    @Test
    void detectorGuardAndDistributorTakeTheirOwnActions() {
        // Each of these attachments keeps its own state in the extra values: for the detector and
        // the guard, extra 0 holds the mode or direction.
        open("basic_item_pipe", "detector", null);
        act(DetectorAttachment.ACTION_MODE, 2);
        assertEquals(2, clientMenu().getExtra(0));

        world.level.destroyBlock(PIPE, false);
        open("basic_item_pipe", "one_way_guard", Direction.UP);
        act(OneWayGuardAttachment.ACTION_DIRECTION, 1);
        assertEquals(1, clientMenu().getExtra(0));
        AttachmentMenu menu = clientMenu();
        // A wrench click on the guard flips its direction from 1 back to 0. Unlike the filter case
        // above, it keeps the same client menu open and updates it in place.
        world.useSide(PIPE, Direction.UP, new ItemStack(TestWorld.item("wrench")), false);
        world.tick(1);
        assertSame(menu, clientMenu());
        assertEquals(0, menu.getExtra(0));

        world.level.destroyBlock(PIPE, false);
        open("basic_item_pipe", "distributor", null);
        // Distributor weight actions are offset by the side's direction ordinal. A weight of 5000
        // is capped at 64, and extra 6, just past the six sides, holds the mode.
        act(DistributorAttachment.ACTION_WEIGHT + Direction.NORTH.ordinal(), 5);
        act(DistributorAttachment.ACTION_WEIGHT + Direction.SOUTH.ordinal(), 5000);
        act(DistributorAttachment.ACTION_MODE, 1);
        assertEquals(5, clientMenu().getExtra(Direction.NORTH.ordinal()));
        assertEquals(64, clientMenu().getExtra(Direction.SOUTH.ordinal()));
        assertEquals(1, clientMenu().getExtra(6));
    }

    @Test
    void clickingFilterSlotsStoresOneCountCopiesAndLeavesTheCursor() {
        AttachmentMenu server = open("basic_item_pipe", "filter", Direction.UP);
        // The five paper go into player inventory slot 9, which the test reaches through
        // getInventoryStart().
        world.player.getInventory().setItem(9, new ItemStack(Items.PAPER, 5));
        world.tick(1);
        int inventory = server.getInventoryStart();
        int filter = server.getFilterStart();
        click(inventory, ClickType.PICKUP);
        // Clicking a filter slot while carrying paper stores a one-count copy. The carried stack
        // of five stays on the cursor on both sides.
        click(filter + 1, ClickType.PICKUP);
        PipeAttachment attachment = world.pipe(PIPE).getAttachment(Direction.UP);
        assertTrue(ItemStack.matches(new ItemStack(Items.PAPER), attachment.getFilter().getEntry(1)));
        assertEquals(5, server.getCarried().getCount());
        assertEquals(5, clientMenu().getCarried().getCount());
        assertTrue(ItemStack.matches(new ItemStack(Items.PAPER), clientMenu().getSlot(filter + 1).getItem()));

        click(inventory, ClickType.PICKUP);
        // Clicking the same slot again while carrying the same item clears that entry.
        click(filter + 1, ClickType.PICKUP);
        assertTrue(attachment.getFilter().getEntry(1).isEmpty());

        // Shift-clicking the paper fills the first free entry, index 0, and leaves all five paper
        // in the inventory.
        click(inventory, ClickType.QUICK_MOVE);
        assertEquals(Items.PAPER, attachment.getFilter().getEntry(0).getItem());
        assertEquals(5, world.player.getInventory().getItem(9).getCount());
        // After two ticks the client's own pipe block entity shows the entry too, not only the
        // menu slot.
        world.tick(2);
        PipeBlockEntity client = assertInstanceOf(PipeBlockEntity.class, world.client.getBlockEntity(PIPE));
        assertEquals(Items.PAPER, client.getAttachment(Direction.UP).getFilter().getEntry(0).getItem());
    }

    @Test
    void ghostSlotPayloadsSetAndClearEntriesWithinTheCapacity() {
        open("basic_item_pipe", "filter", Direction.UP);
        int id = clientMenu().containerId;
        PipeAttachment attachment = world.pipe(PIPE).getAttachment(Direction.UP);
        // Index 2 is within the basic capacity of three, so it is stored.
        PacketDistributor.sendToServer(new GhostSlotPayload(id, 2, new ItemStack(Items.PAPER)));
        assertEquals(Items.PAPER, attachment.getFilter().getEntry(2).getItem());
        // Index 3 is past the capacity and a wrong container id is ignored, so neither of these
        // two payloads stores anything.
        PacketDistributor.sendToServer(new GhostSlotPayload(id, 3, new ItemStack(Items.PAPER)));
        PacketDistributor.sendToServer(new GhostSlotPayload(id + 1, 0, new ItemStack(Items.PAPER)));
        assertTrue(attachment.getFilter().getStoredEntry(3).isEmpty() && attachment.getFilter().getEntry(0).isEmpty());
        // An empty stack clears entry 2, and with it the last entry, so the whole filter reads as
        // empty.
        PacketDistributor.sendToServer(new GhostSlotPayload(id, 2, ItemStack.EMPTY));
        assertTrue(attachment.getFilter().isEmpty());
    }

    @Test
    void theUpgradeSlotTakesOneUpgradeAndGrowsTheFilter() {
        AttachmentMenu server = open("basic_item_pipe", "filter", Direction.UP);
        world.player.getInventory().setItem(9, new ItemStack(TestWorld.item("improved_attachment_upgrade"), 3));
        world.tick(1);
        // Only one of the three upgrades moves into the upgrade slot, leaving two behind, and the
        // filter capacity grows from three to six.
        click(server.getInventoryStart(), ClickType.QUICK_MOVE);
        world.tick(1);
        assertEquals(1, server.getSlot(server.getUpgradeSlot()).getItem().getCount());
        assertEquals(2, world.player.getInventory().getItem(9).getCount());
        assertEquals(6, clientMenu().filterCapacity());

        // Shift-clicking the upgrade back returns it to slot 9, which holds three again, and
        // capacity drops back to three.
        click(server.getUpgradeSlot(), ClickType.QUICK_MOVE);
        world.tick(1);
        assertTrue(world.pipe(PIPE).getAttachment(Direction.UP).getUpgrade().isEmpty());
        assertEquals(3, world.player.getInventory().getItem(9).getCount());
        assertEquals(3, clientMenu().filterCapacity());

        world.player.getInventory().setItem(10, new ItemStack(Items.PAPER));
        world.tick(1);
        click(server.getInventoryStart() + 1, ClickType.PICKUP);
        // Paper is not accepted in the upgrade slot, so the attachment's upgrade stays empty.
        click(server.getUpgradeSlot(), ClickType.PICKUP);
        assertTrue(world.pipe(PIPE).getAttachment(Direction.UP).getUpgrade().isEmpty());
    }
}
