package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.DistributionMode;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.attachment.guard.OneWayGuardAttachment;
import com.belronix.shr00mspipes.client.screen.AttachmentScreen;
import com.belronix.shr00mspipes.client.screen.DetectorScreen;
import com.belronix.shr00mspipes.client.screen.DistributorScreen;
import com.belronix.shr00mspipes.client.screen.GateScreen;
import com.belronix.shr00mspipes.client.screen.OneWayGuardScreen;
import com.belronix.shr00mspipes.client.screen.VacuumScreen;
import com.belronix.shr00mspipes.client.screen.tab.SideTab;
import com.belronix.shr00mspipes.client.screen.tab.TabTracker;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.client.gui.GuiGraphics.Kind;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The attachment screens on the stand-in client, driven by the mouse as a player drives them. */
class AttachmentScreenTest {
    /**
     * The single client instance is shared by every test, so whatever screen the last open left
     * behind stays in MC.screen until a new one replaces it.
     */
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Picks out the settings controls: blits from the texture's top row (v 0), starting at u 102
     * or beyond, 18 pixels wide.
     */
    static final Predicate<Drawn> CONTROL = d -> d.kind() == Kind.BLIT && d.v() == 0 && d.u() >= 102 && d.area().getWidth() == 18;
    /**
     * JUnit builds a new test instance per test method, so each test gets its own world.
     */
    final TestWorld w = new TestWorld();
    /**
     * The chests that fit places go at (2, 1, -1) to the north and (2, 1, 1) to the south.
     */
    final BlockPos pos = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    /** Each test starts as a fresh client that remembers no open tab. */
    @BeforeEach
    void noTabRemembered() {
        // Without this, a tab opened in one test would still be open in the next, and the first
        // test's check that tabs start closed would fail.
        for (SideTab.Side side : SideTab.Side.values()) TabTracker.setOpen(side, null);
    }

    static ItemStack of(AttachmentType<?> type) {
        return new ItemStack(ModItems.attachment(type).get());
    }

    /** A pipe at pos between two chests (north and south), with the attachment on the side (null: the centre). */
    PipeAttachment fit(String pipe, Direction side, AttachmentType<?> type) {
        w.place(pos, TestWorld.block(pipe));
        w.place(pos.relative(Direction.NORTH), Blocks.CHEST);
        w.place(pos.relative(Direction.SOUTH), Blocks.CHEST);
        use(side, of(type));
        // Centre types are read back from the pipe's centre, and side types from the face they
        // were used on.
        return side == null ? w.pipe(pos).getCentre() : w.pipe(pos).getAttachment(side);
    }

    void use(Direction side, ItemStack held) {
        // Centre attachments are used through the pipe's top face.
        if (side == null) w.useCentre(pos, Direction.UP, held, false);
        else w.useSide(pos, side, held, false);
    }

    /** The player opens the attachment with an empty hand; the frame after lays out the tabs. */
    AttachmentScreen open(Direction side) {
        use(side, ItemStack.EMPTY);
        // One world tick lets the open request be handled before the frame is drawn.
        w.tick(1);
        MC.renderFrame(0);
        // The cast fails if the click opened no screen or a screen of another kind.
        return (AttachmentScreen) MC.screen;
    }

    static void mouse(double x, double y) {
        // Turns GUI-scaled coordinates into window pixels. For example, a 1708-pixel window at GUI
        // width 854 gives a scale of 2, so GUI point (100, 50) moves the cursor to (200, 100).
        double scale = MC.getWindow().getScreenWidth() / (double) MC.getWindow().getGuiScaledWidth();
        MC.mouseHandler.moveTo(x * scale, y * scale);
    }

    /** A click on the middle of an 18px control, then a game tick. */
    void click(Rect2i at, int button) {
        // The offset of 9 is half of 18, which puts the cursor at the centre of the control.
        mouse(at.getX() + 9, at.getY() + 9);
        MC.mouseHandler.press(button);
        MC.mouseHandler.release(button);
        // The world tick applies the action the click sent, and the client tick then picks up the
        // result.
        w.tick(1);
        MC.tick();
    }

    static List<Drawn> drawn(Predicate<Drawn> which) {
        // Each call renders a new frame, so the records reflect the current cursor position and
        // state.
        return MC.renderFrame(0).drawn().stream().filter(which).toList();
    }

    static String tooltip() {
        // Returns the first tooltip's text, or an empty string when the frame drew no tooltip.
        return drawn(d -> d.kind() == Kind.TOOLTIP).stream().map(Drawn::text).findFirst().orElse("");
    }

    /** The screen's side tab on the right (settings) or the left (info), where it was last drawn. */
    static Rect2i tab(AttachmentScreen screen, boolean right) {
        // The first exclusion area is the main panel and the rest are tabs. A tab counts as
        // right-hand when it starts at or past the panel's right edge.
        Rect2i panel = screen.exclusionAreas().get(0);
        return screen.exclusionAreas().stream().skip(1)
                .filter(a -> right == a.getX() >= panel.getX() + panel.getWidth()).findFirst().orElseThrow();
    }

    /** Clicks a tab's header and lets its animation run out. */
    void toggleTab(AttachmentScreen screen, boolean right) throws InterruptedException {
        Rect2i tab = tab(screen, right);
        // The header box sits 3 pixels inside the tab's outer end. For a 24-wide tab at x 200, the
        // left-hand box starts at 200 + 24 - 21 = 203 and spans 203 to 221, ending 3 pixels short
        // of 224.
        click(new Rect2i(right ? tab.getX() + 3 : tab.getX() + tab.getWidth() - 21, tab.getY() + 3, 18, 18), 0);
        MC.renderFrame(0);
        // The animation is paced by wall-clock time, so the test waits between two renders; the
        // second render records the settled width that tab() reads.
        Thread.sleep(200);
        MC.renderFrame(0);
    }

    void openTab(AttachmentScreen screen, boolean right) throws InterruptedException {
        // A width of 24 is a closed tab showing only its header, so only a closed tab gets
        // clicked.
        if (tab(screen, right).getWidth() == 24) toggleTab(screen, right);
    }

    /** The settings tab's control whose tooltip title is the given key, found by hovering each drawn control. */
    static Rect2i control(String key) {
        for (Drawn control : drawn(CONTROL)) {
            // Hovering each candidate in turn and rendering shows that control's tooltip. The loop
            // leaves the cursor resting on the control it returns.
            mouse(control.area().getX() + 9, control.area().getY() + 9);
            // Only the first tooltip line is compared, because a tooltip may carry more lines
            // under its title.
            if (tooltip().split("\n")[0].equals(Component.translatable(key).getString())) return control.area();
        }
        throw new AssertionError("No control " + key);
    }

    @Test
    void opensTheScreenAttachmentScreensPicksForEachType() throws InterruptedException {
        // Map.of gives no fixed iteration order, so whichever entry comes first plays the part of
        // the first screen.
        Map<AttachmentType<?>, Class<?>> screens = Map.of(
                PipeAttachments.VACUUM, VacuumScreen.class, PipeAttachments.GATE, GateScreen.class,
                PipeAttachments.ONE_WAY_GUARD, OneWayGuardScreen.class, PipeAttachments.FILTER, AttachmentScreen.class,
                PipeAttachments.EXTRACTOR, AttachmentScreen.class, PipeAttachments.RETRIEVER, AttachmentScreen.class,
                PipeAttachments.DISTRIBUTOR, DistributorScreen.class, PipeAttachments.DETECTOR, DetectorScreen.class);
        // Declared outside the loop so the last screen's side can be reopened after the loop.
        Direction side = null;
        boolean first = true;
        for (var entry : screens.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            // Removing the pipe drops the previous attachment before the next one is fitted at the
            // same place.
            w.level.removeBlock(pos, false);
            // Centre types take a null side. The retriever and extractor go on the chest faces
            // (south and north), and every other type goes on the east face, which has no chest.
            side = type.isCentre() ? null : type == PipeAttachments.RETRIEVER ? Direction.SOUTH
                    : type == PipeAttachments.EXTRACTOR ? Direction.NORTH : Direction.EAST;
            fit("basic_item_pipe", side, type);
            AttachmentScreen opened = open(side);
            assertSame(entry.getValue(), opened.getClass(), type.id().toString());
            assertSame(w.localPlayer.containerMenu, opened.getMenu());
            // The first screen's tabs open by clicks (one per side); later screens open with them already open.
            assertEquals(first, tab(opened, true).getWidth() == 24 && tab(opened, false).getWidth() == 24);
            openTab(opened, true);
            openTab(opened, false);
            first = false;
            // Drawn with the cursor on the settings.
            mouse(tab(opened, true).getX() + 40, tab(opened, true).getY() + 30);
            // The call renders a frame with the cursor over the settings; its text is not used.
            tooltip();
        }
        // A click on the settings header closes it; the next screen then opens with it closed.
        toggleTab((AttachmentScreen) MC.screen, true);
        // A width of 24 means the tab is closed again.
        assertEquals(24, tab((AttachmentScreen) MC.screen, true).getWidth());
        // Reopening the last attachment shows the closed state that TabTracker kept.
        assertEquals(24, tab(open(side), true).getWidth());
    }

    @Test
    void controlsSendActionsThatChangeTheServerAttachment() throws InterruptedException {
        // A universal pipe, so that the channel control has several channels to cycle through.
        PipeAttachment extractor = fit("basic_universal_pipe", Direction.NORTH, PipeAttachments.EXTRACTOR);
        openTab(open(Direction.NORTH), true);
        Rect2i redstone = control("gui.shr00mspipes.section.redstone");
        click(redstone, 0);
        assertEquals(RedstoneMode.HIGH, extractor.getRedstoneMode());
        // A left click steps the mode forward and a right click steps it back: one step forward
        // and two back land on NEVER.
        click(redstone, 1);
        click(redstone, 1);
        assertEquals(RedstoneMode.NEVER, extractor.getRedstoneMode());

        // The filter is read only after all four toggles, each clicked once from its starting
        // state.
        var filter = extractor.getFilter();
        click(control("gui.shr00mspipes.filter.mode"), 0);
        click(control("gui.shr00mspipes.filter.components"), 0);
        click(control("gui.shr00mspipes.filter.tags"), 0);
        click(control("gui.shr00mspipes.filter.mod"), 0);
        assertEquals(List.of(true, true, true, true),
                List.of(filter.isWhitelist(), filter.isMatchComponents(), filter.isMatchTags(), filter.isMatchMod()));

        click(control("gui.shr00mspipes.section.distribution"), 0);
        assertEquals(DistributionMode.FURTHEST, extractor.getDistributionMode());
        // Without Mekanism a universal pipe carries item, fluid and energy: back from item wraps to energy.
        Rect2i channel = control("gui.shr00mspipes.section.channel");
        click(channel, 1);
        assertEquals(TransferChannel.ENERGY, extractor.getChannel());
        click(channel, 0);
        assertEquals(TransferChannel.ITEM, extractor.getChannel());

        // Priority: [-] and [+] step by one, by ten with shift; a right click resets; the wheel steps too.
        List<Drawn> buttons = drawn(CONTROL);
        // The last two drawn controls are taken as [-] and [+], so this depends on the priority
        // buttons being drawn last.
        Rect2i minus = buttons.get(buttons.size() - 2).area(), plus = buttons.get(buttons.size() - 1).area();
        click(plus, 0);
        Screen.setModifiers(true, false);
        click(plus, 0);
        Screen.setModifiers(false, false);
        click(minus, 0);
        // The clicks add 1, then 10 with shift held, then take away 1: 1 + 10 - 1 = 10.
        assertEquals(10, extractor.getPriority());
        click(plus, 1);
        assertEquals(0, extractor.getPriority());
        // Places the cursor 28 pixels right of the [-] button's left edge, on the priority row,
        // where the wheel acts.
        mouse(minus.getX() + 28, minus.getY() + 9);
        MC.mouseHandler.scroll(0, -1);
        // Scrolling sends an action that needs only the world tick to be applied.
        w.tick(1);
        assertEquals(-1, extractor.getPriority());
    }

    @Test
    void detectorAndGuardCycleTheirOwnSettings() throws InterruptedException {
        DetectorAttachment detector = (DetectorAttachment) fit("basic_item_pipe", null, PipeAttachments.DETECTOR);
        openTab(open(null), true);
        Rect2i mode = control("gui.shr00mspipes.section.detector");
        // One left click moves to INVERTED; the two right clicks after it step back to ANY.
        click(mode, 0);
        assertEquals(DetectorAttachment.Mode.INVERTED, detector.getMode());
        click(mode, 1);
        click(mode, 1);
        assertEquals(DetectorAttachment.Mode.ANY, detector.getMode());

        use(Direction.WEST, of(PipeAttachments.ONE_WAY_GUARD));
        OneWayGuardAttachment guard = (OneWayGuardAttachment) w.pipe(pos).getAttachment(Direction.WEST);
        // The starting direction is recorded, so the assertion checks only that one click flips
        // it.
        boolean inward = guard.isInward();
        // The settings tab is not reopened, because the tab opened earlier in this test is still
        // remembered as open.
        open(Direction.WEST);
        click(control("gui.shr00mspipes.section.one_way_guard"), 0);
        assertEquals(!inward, guard.isInward());
    }

    @Test
    void distributorSplitModeCyclesAndAWeightSliderSendsOnRelease() throws InterruptedException {
        DistributorAttachment distributor = (DistributorAttachment) fit("basic_item_pipe", null, PipeAttachments.DISTRIBUTOR);
        openTab(open(null), true);
        int north = Direction.NORTH.get3DDataValue(), before = distributor.menuData(north);
        // The slider tracks (u 0, v 112) of the connected faces, drawn top down: north, then south.
        Rect2i track = drawn(d -> d.kind() == Kind.BLIT && d.u() == 0 && d.v() == 112).get(0).area();
        // 3 pixels down from the track's top keeps the cursor inside the track.
        int y = track.getY() + 3;
        mouse(track.getX() + 1, y);
        MC.mouseHandler.press(0);
        mouse(track.getX() + track.getWidth() / 2.0, y);
        assertEquals(before, distributor.menuData(north), "a drag alone sends nothing");
        // Releasing the button sends the new weight, and the tick applies it.
        MC.mouseHandler.release(0);
        w.tick(1);
        int dragged = distributor.menuData(north);
        assertTrue(dragged > 0 && dragged != before, "weight " + dragged);
        // A right click on the slider resets the weight to zero.
        click(new Rect2i(track.getX() - 5, y - 9, 18, 18), 1);
        assertEquals(0, distributor.menuData(north));

        // One left click on the split control moves the distributor to ROUND_ROBIN.
        click(control("gui.shr00mspipes.section.split"), 0);
        assertEquals(DistributorAttachment.Mode.ROUND_ROBIN, distributor.mode());
    }

    @Test
    void drawsSlotsAndLabelsAndExplainsEmptySlotsWhileTheGridFollowsAnUpgrade() {
        fit("basic_item_pipe", Direction.UP, PipeAttachments.FILTER);
        // Inventory index 1 is the second hotbar slot.
        w.player.getInventory().setItem(1, new ItemStack(TestWorld.item("improved_attachment_upgrade")));
        AttachmentScreen screen = open(Direction.UP);
        // Adding 12 reaches the middle of a closed 24-pixel tab.
        mouse(tab(screen, false).getX() + 12, tab(screen, false).getY() + 12);
        assertEquals(Component.translatable("gui.shr00mspipes.tab.info").getString(), tooltip(), "a closed tab names itself");
        assertTrue(drawn(d -> d.kind() == Kind.TEXT).stream().anyMatch(d -> d.text().equals(of(PipeAttachments.FILTER).getHoverName().getString())));
        // 36 slot blits match the 27 main-inventory slots plus the 9 hotbar slots.
        assertEquals(36, drawn(d -> d.kind() == Kind.BLIT && d.u() == 48 && d.v() == 0).size(), "inventory slot art");
        Rect2i filterSlot = screen.ghostTargets().get(0).area();
        // Filter slots are 16 pixels wide, so an offset of 8 hits their middle.
        mouse(filterSlot.getX() + 8, filterSlot.getY() + 8);
        // The filter-slot text is formatted with 1 and 3, which fits the first of three filter
        // slots before any upgrade.
        assertTrue(tooltip().startsWith(Component.translatable("gui.shr00mspipes.filter_slot", 1, 3).getString()), tooltip());
        Rect2i upgrade = drawn(d -> d.kind() == Kind.BLIT && d.u() == 84 && d.v() == 0).get(0).area();
        mouse(upgrade.getX() + 9, upgrade.getY() + 9);
        assertTrue(tooltip().startsWith(Component.translatable("gui.shr00mspipes.upgrade_slot").getString()), tooltip());

        // The player moves the upgrade from the hotbar into the upgrade slot: the grid grows while open.
        var hotbar = screen.getMenu().getSlot(screen.getMenu().getInventoryStart() + 28);
        // Slot x and y are relative to the screen's corner; the box is moved back by 1 so that its
        // centre falls on the 16-pixel item. This click picks the upgrade up, and the next one
        // drops it into the upgrade slot.
        click(new Rect2i(screen.getGuiLeft() + hotbar.x - 1, screen.getGuiTop() + hotbar.y - 1, 18, 18), 0);
        click(upgrade, 0);
        assertTrue(screen.ghostTargets().size() > 3, "filter slots " + screen.ghostTargets().size());
        // Each filter slot is drawn with the u 66 art, so the art count must match the number of
        // ghost targets after the grid grows.
        assertEquals(screen.ghostTargets().size(), drawn(d -> d.kind() == Kind.BLIT && d.u() == 66 && d.v() == 0).size());
    }
}
