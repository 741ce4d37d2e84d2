package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import net.minecraft.client.gui.GuiGraphics;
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
    static final Minecraft MC = Minecraft.getInstance();
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    /** Each test starts as a fresh client that remembers no open tab. */
    @BeforeEach
    void noTabRemembered() {
        for (SideTab.Side side : SideTab.Side.values()) TabTracker.setOpen(side, null);
    }

    static ItemStack of(AttachmentType<?> type) {
        return new ItemStack(ModItems.attachment(type).get());
    }

    /** A pipe at pos between two chests (north and south), with the attachment on the given side. */
    PipeAttachment fit(String pipe, Direction side, AttachmentType<?> type) {
        w.place(pos, TestWorld.block(pipe));
        w.place(pos.relative(Direction.NORTH), Blocks.CHEST);
        w.place(pos.relative(Direction.SOUTH), Blocks.CHEST);
        if (side == null) {
            w.useCentre(pos, Direction.UP, of(type), false);
        } else {
            w.useSide(pos, side, of(type), false);
        }
        return attachment(side);
    }

    PipeAttachment attachment(Direction side) {
        return side == null ? w.pipe(pos).getCentre() : w.pipe(pos).getAttachment(side);
    }

    /** The player opens the attachment with an empty hand; the frame after lays out the tabs. */
    AttachmentScreen open(Direction side) {
        if (side == null) {
            w.useCentre(pos, Direction.UP, ItemStack.EMPTY, false);
        } else {
            w.useSide(pos, side, ItemStack.EMPTY, false);
        }
        w.tick(1);
        frame();
        return (AttachmentScreen) MC.screen;
    }

    static GuiGraphics frame() {
        return MC.renderFrame(0);
    }

    static void mouse(double x, double y) {
        double scale = MC.getWindow().getScreenWidth() / (double) MC.getWindow().getGuiScaledWidth();
        MC.mouseHandler.moveTo(x * scale, y * scale);
    }

    void click(Rect2i at, int button) {
        mouse(at.getX() + 9, at.getY() + 9);
        MC.mouseHandler.press(button);
        MC.mouseHandler.release(button);
        w.tick(1);
        MC.tick();
    }

    static List<Drawn> drawn(Predicate<Drawn> which) {
        return frame().drawn().stream().filter(which).toList();
    }

    static String tooltip() {
        return drawn(d -> d.kind() == Kind.TOOLTIP).stream().map(Drawn::text).findFirst().orElse("");
    }

    /** The screen's side tab on the right (settings) or the left (info), where it was last drawn. */
    static Rect2i tab(AttachmentScreen screen, boolean right) {
        List<Rect2i> areas = screen.exclusionAreas();
        Rect2i panel = areas.get(0);
        return areas.stream().skip(1)
                .filter(a -> right ? a.getX() >= panel.getX() + panel.getWidth() : a.getX() + a.getWidth() <= panel.getX())
                .findFirst().orElseThrow();
    }

    /** Opens a closed tab by its header and lets its animation finish. */
    void openTab(AttachmentScreen screen, boolean right) throws InterruptedException {
        Rect2i tab = tab(screen, right);
        if (tab.getWidth() == 24) {
            click(new Rect2i(tab.getX() + 3, tab.getY() + 3, 18, 18), 0);
            frame();
            Thread.sleep(200);
            frame();
        }
    }

    /** The settings tab's control whose tooltip starts with the given title, found by hovering each drawn frame. */
    static Rect2i control(String key) {
        String title = Component.translatable(key).getString();
        for (Drawn frame : drawn(d -> d.kind() == Kind.BLIT && d.v() == 0 && d.u() >= 102 && d.area().getWidth() == 18)) {
            Rect2i area = frame.area();
            mouse(area.getX() + 9, area.getY() + 9);
            if (tooltip().split("\n")[0].equals(title)) return area;
        }
        throw new AssertionError("No control " + key);
    }

    @Test
    void opensTheScreenAttachmentScreensPicksForEachType() throws InterruptedException {
        Map<AttachmentType<?>, Class<?>> screens = Map.of(
                PipeAttachments.VACUUM, VacuumScreen.class, PipeAttachments.GATE, GateScreen.class,
                PipeAttachments.ONE_WAY_GUARD, OneWayGuardScreen.class, PipeAttachments.FILTER, AttachmentScreen.class,
                PipeAttachments.EXTRACTOR, AttachmentScreen.class, PipeAttachments.RETRIEVER, AttachmentScreen.class,
                PipeAttachments.DISTRIBUTOR, DistributorScreen.class, PipeAttachments.DETECTOR, DetectorScreen.class);
        for (var entry : screens.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            w.level.removeBlock(pos, false);
            Direction side = type.isCentre() ? null : type == PipeAttachments.RETRIEVER ? Direction.SOUTH
                    : type == PipeAttachments.EXTRACTOR ? Direction.NORTH : Direction.EAST;
            assertNotNull(fit("basic_item_pipe", side, type), type.id().toString());
            AttachmentScreen opened = open(side);
            assertSame(entry.getValue(), opened.getClass(), type.id().toString());
            assertSame(w.localPlayer.containerMenu, opened.getMenu());
            // Drawn with both tabs open (remembered after the first screen) and the cursor on the settings.
            openTab(opened, true);
            openTab(opened, false);
            Rect2i settings = tab(opened, true);
            mouse(settings.getX() + settings.getWidth() / 2.0, settings.getY() + settings.getHeight() / 2.0);
            assertFalse(frame().drawn().isEmpty());
            MC.setScreen(null);
        }
    }

    @Test
    void filterGridFollowsTheCapacityAnUpgradeBrings() {
        fit("basic_item_pipe", Direction.UP, PipeAttachments.FILTER);
        w.player.getInventory().setItem(0, new ItemStack(TestWorld.item("improved_attachment_upgrade")));
        AttachmentScreen screen = open(Direction.UP);
        int before = screen.ghostTargets().size();
        // Picks the upgrade up from the hotbar's first slot and drops it into the upgrade slot.
        var menu = screen.getMenu();
        var hotbar = menu.getSlot(menu.getInventoryStart() + 27);
        click(new Rect2i(screen.getGuiLeft() + hotbar.x - 1, screen.getGuiTop() + hotbar.y - 1, 18, 18), 0);
        Drawn upgrade = drawn(d -> d.kind() == Kind.BLIT && d.u() == 84 && d.v() == 0).get(0);
        click(upgrade.area(), 0);
        assertTrue(screen.ghostTargets().size() > before, before + " -> " + screen.ghostTargets().size());
        assertEquals(screen.ghostTargets().size(), drawn(d -> d.kind() == Kind.BLIT && d.u() == 66 && d.v() == 0).size());
    }

    @Test
    void controlsSendActionsThatChangeTheServerAttachment() throws InterruptedException {
        PipeAttachment extractor = fit("basic_universal_pipe", Direction.NORTH, PipeAttachments.EXTRACTOR);
        openTab(open(Direction.NORTH), true);

        Rect2i redstone = control("gui.shr00mspipes.section.redstone");
        click(redstone, 0);
        assertEquals(RedstoneMode.HIGH, extractor.getRedstoneMode());
        click(redstone, 1);
        click(redstone, 1);
        assertEquals(RedstoneMode.NEVER, extractor.getRedstoneMode());

        assertTrue(extractor.getFilter().isWhitelist() != clickAndRead(control("gui.shr00mspipes.filter.mode"),
                () -> extractor.getFilter().isWhitelist()));
        assertTrue(clickAndRead(control("gui.shr00mspipes.filter.components"), () -> extractor.getFilter().isMatchComponents()));
        assertTrue(clickAndRead(control("gui.shr00mspipes.filter.tags"), () -> extractor.getFilter().isMatchTags()));
        assertTrue(clickAndRead(control("gui.shr00mspipes.filter.mod"), () -> extractor.getFilter().isMatchMod()));

        click(control("gui.shr00mspipes.section.distribution"), 0);
        assertEquals(DistributionMode.FURTHEST, extractor.getDistributionMode());

        // Without Mekanism a universal pipe carries item, fluid and energy: back from item wraps to energy.
        Rect2i channel = control("gui.shr00mspipes.section.channel");
        click(channel, 1);
        assertEquals(TransferChannel.ENERGY, extractor.getChannel());
        click(channel, 0);
        assertEquals(TransferChannel.ITEM, extractor.getChannel());
    }

    /** Clicks a filter toggle and answers the server's value after it. */
    boolean clickAndRead(Rect2i control, java.util.function.BooleanSupplier value) {
        value.getAsBoolean();
        click(control, 0);
        return value.getAsBoolean();
    }

    @Test
    void priorityStepsByOneOrTenWithShiftResetsOnRightClickAndFollowsTheWheel() throws InterruptedException {
        PipeAttachment filter = fit("basic_item_pipe", Direction.UP, PipeAttachments.FILTER);
        openTab(open(Direction.UP), true);
        List<Rect2i> buttons = drawn(d -> d.kind() == Kind.BLIT && d.v() == 0 && d.u() >= 102 && d.area().getWidth() == 18)
                .stream().map(Drawn::area).toList();
        Rect2i minus = buttons.get(buttons.size() - 2);
        Rect2i plus = buttons.get(buttons.size() - 1);

        click(plus, 0);
        assertEquals(1, filter.getPriority());
        Screen.setModifiers(true, false);
        click(plus, 0);
        Screen.setModifiers(false, false);
        assertEquals(11, filter.getPriority());
        click(minus, 0);
        assertEquals(10, filter.getPriority());
        click(plus, 1);
        assertEquals(0, filter.getPriority());

        // The wheel over the number between the buttons.
        mouse(minus.getX() + 28, minus.getY() + 9);
        MC.mouseHandler.scroll(0, -1);
        w.tick(1);
        assertEquals(-1, filter.getPriority());
    }

    @Test
    void detectorAndGuardCycleTheirOwnSettings() throws InterruptedException {
        DetectorAttachment detector = (DetectorAttachment) fit("basic_item_pipe", null, PipeAttachments.DETECTOR);
        openTab(open(null), true);
        Rect2i mode = control("gui.shr00mspipes.section.detector");
        click(mode, 0);
        assertEquals(DetectorAttachment.Mode.INVERTED, detector.getMode());
        click(mode, 1);
        click(mode, 1);
        assertEquals(DetectorAttachment.Mode.ANY, detector.getMode());

        w.useSide(pos, Direction.WEST, of(PipeAttachments.ONE_WAY_GUARD), false);
        OneWayGuardAttachment guard = (OneWayGuardAttachment) attachment(Direction.WEST);
        boolean before = guard.isInward();
        openTab(open(Direction.WEST), true);
        click(control("gui.shr00mspipes.section.one_way_guard"), 0);
        assertEquals(!before, guard.isInward());
    }

    @Test
    void distributorSplitModeCyclesAndAWeightSliderSendsOnRelease() throws InterruptedException {
        DistributorAttachment distributor = (DistributorAttachment) fit("basic_item_pipe", null, PipeAttachments.DISTRIBUTOR);
        openTab(open(null), true);
        int north = Direction.NORTH.get3DDataValue();
        int before = distributor.menuData(north);

        // The slider tracks (u 0, v 112) of the connected faces, drawn top down: up, down, north, south...
        Rect2i track = drawn(d -> d.kind() == Kind.BLIT && d.u() == 0 && d.v() == 112).get(0).area();
        int y = track.getY() + 3;
        mouse(track.getX() + 1, y);
        MC.mouseHandler.press(0);
        mouse(track.getX() + track.getWidth() / 2.0, y);
        assertEquals(before, distributor.menuData(north), "a drag alone sends nothing");
        MC.mouseHandler.release(0);
        w.tick(1);
        int dragged = distributor.menuData(north);
        assertTrue(dragged > 0 && dragged != before, "weight " + dragged);

        // Right click on the slider resets the weight to zero.
        mouse(track.getX() + 4, y);
        MC.mouseHandler.press(1);
        MC.mouseHandler.release(1);
        w.tick(1);
        assertEquals(0, distributor.menuData(north));

        click(control("gui.shr00mspipes.section.split"), 0);
        assertEquals(DistributorAttachment.Mode.ROUND_ROBIN, distributor.mode());
    }

    @Test
    void tabsOpenOnePerSideCloseByClickAndStayOpenForTheNextScreen() throws InterruptedException {
        fit("basic_item_pipe", Direction.UP, PipeAttachments.FILTER);
        w.useSide(pos, Direction.DOWN, of(PipeAttachments.GATE), false);
        AttachmentScreen screen = open(Direction.UP);
        openTab(screen, true);
        openTab(screen, false);
        assertTrue(tab(screen, true).getWidth() > 24 && tab(screen, false).getWidth() > 24, "both sides open");

        // The next screen opens with the settings tab already open, without animating.
        screen = open(Direction.DOWN);
        assertTrue(tab(screen, true).getWidth() > 24);

        // A click on its header closes it again; the next screen then opens with it closed.
        Rect2i settings = tab(screen, true);
        click(new Rect2i(settings.getX() + 3, settings.getY() + 3, 18, 18), 0);
        frame();
        Thread.sleep(200);
        frame();
        assertEquals(24, tab(screen, true).getWidth());
        assertEquals(24, tab(open(Direction.UP), true).getWidth());
    }

    @Test
    void rendersPanelSlotsLabelsAndTooltips() {
        fit("basic_item_pipe", Direction.UP, PipeAttachments.FILTER);
        AttachmentScreen screen = open(Direction.UP);
        Rect2i panel = screen.exclusionAreas().get(0);
        List<Drawn> drawn = frame().drawn();
        assertTrue(drawn.stream().anyMatch(d -> d.kind() == Kind.TEXT
                && d.text().equals(ModItems.attachment(PipeAttachments.FILTER).get().getDescription().getString())));
        assertEquals(36, drawn.stream().filter(d -> d.kind() == Kind.BLIT && d.u() == 48 && d.v() == 0).count(),
                "player inventory slot art");

        // An empty filter slot and the empty upgrade slot explain themselves.
        Rect2i filterSlot = screen.ghostTargets().get(0).area();
        mouse(filterSlot.getX() + 8, filterSlot.getY() + 8);
        assertTrue(tooltip().startsWith(Component.translatable("gui.shr00mspipes.filter_slot", 1,
                screen.getMenu().filterCapacity()).getString()), tooltip());
        Drawn upgrade = drawn(d -> d.kind() == Kind.BLIT && d.u() == 84 && d.v() == 0).get(0);
        mouse(upgrade.area().getX() + 9, upgrade.area().getY() + 9);
        assertTrue(tooltip().startsWith(Component.translatable("gui.shr00mspipes.upgrade_slot").getString()));
        // Hovering the closed info tab shows its title.
        Rect2i info = tab(screen, false);
        mouse(info.getX() + 12, info.getY() + 12);
        assertEquals(Component.translatable("gui.shr00mspipes.tab.info").getString(), tooltip());
        assertFalse(panel.getWidth() == 0);
    }
}
