package com.belronix.shr00mspipes.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.belronix.shr00mspipes.attachment.DistributionMode;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.client.screen.tab.InfoTab;
import com.belronix.shr00mspipes.client.screen.tab.SectionTab;
import com.belronix.shr00mspipes.client.screen.tab.SideTab;
import com.belronix.shr00mspipes.client.screen.tab.TabTracker;
import com.belronix.shr00mspipes.menu.AttachmentLayout;
import com.belronix.shr00mspipes.menu.AttachmentMenu;
import com.belronix.shr00mspipes.network.AttachmentActionPayload;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

public class AttachmentScreen extends AbstractContainerScreen<AttachmentMenu> {

    /**
     * Tab stack offsets; the bottom margin keeps the stack above the hotbar.
     */
    private static final int TAB_TOP = 4;
    private static final int TAB_GAP = 1;
    private static final int SCREEN_TOP_MARGIN = 2;
    private static final int SCREEN_BOTTOM_MARGIN = 24;

    protected AttachmentLayout layout;
    protected final List<SideTab> tabs = new ArrayList<>();

    /**
     * The layout is applied here as well as in containerTick, because imageWidth and imageHeight
     * must be set before init() runs; the base init() centres leftPos and topPos from them.
     */
    public AttachmentScreen(AttachmentMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        applyLayout();
    }

    /**
     * Sizes the panel and the container labels for the current filter grid.
     */
    private void applyLayout() {
        // The layout comes from the menu, so the panel height and the label rows always follow the
        // menu's current filter grid.
        layout = menu.layout();
        imageWidth = AttachmentLayout.WIDTH;
        imageHeight = layout.height();
        // The inventory label sits 11 pixels above the first inventory row.
        inventoryLabelY = layout.inventoryY() - 11;
        titleLabelY = layout.titleY();
    }

    @Override
    protected void init() {
        super.init();
        // init() runs again on every resize and rebuild, so the old tabs are dropped before new
        // ones are created.
        tabs.clear();
        createTabs();
        for (SideTab tab : tabs) {
            // Tabs reopen without animation if TabTracker recorded them as open on their side, so
            // a rebuild keeps the section the player had open.
            if (tab.id().equals(TabTracker.getOpen(tab.side()))) {
                tab.setOpen(true, false);
            }
        }
        addAttachmentWidgets();
    }

    /**
     * Builds the settings tab, when it has any content, and the info tab.
     */
    protected void createTabs() {
        SectionTab settings = new SectionTab("settings", SideTab.Side.RIGHT, GuiTextures.TAB_SETTINGS,
                Component.translatable("gui.shr00mspipes.tab.settings"), GuiTextures.Tint.SETTINGS)
                .maxWidth(width - leftPos - imageWidth - 2);
        buildSettings(settings);
        // Skip the settings tab when no section was added to it.
        if (settings.height() > 27) tabs.add(settings);
        tabs.add(new InfoTab(SideTab.Side.LEFT, this::infoLines, () -> leftPos));
    }

    /** Adds the redstone-mode section. */
    protected void redstoneCycle(SectionTab tab) {
        RedstoneMode[] modes = RedstoneMode.values();
        // Going through byIndex and then ordinal turns the raw synced value into a valid index
        // into modes.
        tab.cycle(Component.translatable("gui.shr00mspipes.section.redstone"), modes.length,
                () -> RedstoneMode.byIndex(data(AttachmentMenu.DATA_REDSTONE)).ordinal(),
                i -> GuiTextures.REDSTONE[i],
                i -> modes[i].displayName(),
                i -> send(PipeAttachment.ACTION_REDSTONE, i));
    }

    protected void buildSettings(SectionTab tab) {
        if (menu.has(AttachmentMenu.FLAG_REDSTONE)) redstoneCycle(tab);
        if (menu.has(AttachmentMenu.FLAG_FILTER)) {
            // The stored flag is set for whitelist, which is shown first.
            tab.cycle(Component.translatable("gui.shr00mspipes.filter.mode"), 2,
                    () -> data(AttachmentMenu.DATA_WHITELIST) != 0 ? 0 : 1,
                    i -> i == 0 ? GuiTextures.WHITELIST : GuiTextures.BLACKLIST,
                    i -> Component.translatable(i == 0
                            ? "gui.shr00mspipes.filter.whitelist"
                            : "gui.shr00mspipes.filter.blacklist"),
                    i -> send(PipeAttachment.ACTION_WHITELIST, i == 0 ? 1 : 0));
            // Each filter toggle reads and sends on the same index here; the helper keeps the two
            // separate.
            toggle(tab, AttachmentMenu.DATA_COMPONENTS, PipeAttachment.ACTION_MATCH_COMPONENTS,
                    GuiTextures.COMPONENTS_ON, GuiTextures.COMPONENTS_OFF, "components");
            toggle(tab, AttachmentMenu.DATA_TAGS, PipeAttachment.ACTION_MATCH_TAGS,
                    GuiTextures.TAGS_ON, GuiTextures.TAGS_OFF, "tags");
            toggle(tab, AttachmentMenu.DATA_MOD, PipeAttachment.ACTION_MATCH_MOD,
                    GuiTextures.MOD_ON, GuiTextures.MOD_OFF, "mod");
        }
        if (menu.has(AttachmentMenu.FLAG_DISTRIBUTION)) {
            DistributionMode[] modes = DistributionMode.values();
            tab.cycle(Component.translatable("gui.shr00mspipes.section.distribution"), modes.length,
                    () -> DistributionMode.byIndex(data(AttachmentMenu.DATA_DISTRIBUTION)).ordinal(),
                    i -> GuiTextures.DISTRIBUTION[i % GuiTextures.DISTRIBUTION.length],
                    i -> modes[i].displayName(),
                    i -> send(PipeAttachment.ACTION_DISTRIBUTION, i));
        }
        if (menu.has(AttachmentMenu.FLAG_CHANNEL)) {
            // Offer only the channels the pipe's type carries; without a pipe, all of them.
            Set<TransferChannel> allowed = menu.getPipe() != null
                    ? menu.getPipe().getVariant().type().channels()
                    : Set.of(TransferChannel.values());
            List<TransferChannel> channels = new ArrayList<>();
            for (TransferChannel channel : TransferChannel.values()) {
                if (allowed.contains(channel)) channels.add(channel);
            }
            if (!channels.isEmpty()) {
                tab.cycle(Component.translatable("gui.shr00mspipes.section.channel"), channels.size(),
                        () -> Math.max(0, channels.indexOf(TransferChannel.values()[
                                Math.floorMod(data(AttachmentMenu.DATA_CHANNEL), TransferChannel.values().length)])),
                        i -> GuiTextures.CHANNELS[channels.get(i).ordinal() % GuiTextures.CHANNELS.length],
                        i -> Component.translatable("gui.shr00mspipes.channel." + channels.get(i).id()),
                        i -> send(PipeAttachment.ACTION_CHANNEL, channels.get(i).ordinal()));
            }
        }
        addSettings(tab);
        if (menu.has(AttachmentMenu.FLAG_PRIORITY)) {
            tab.value(GuiTextures.PRIORITY, this::priority, 0,
                    v -> send(PipeAttachment.ACTION_PRIORITY,
                            Mth.clamp(v, PipeAttachment.MIN_PRIORITY, PipeAttachment.MAX_PRIORITY)),
                    () -> List.of(
                            Component.translatable("gui.shr00mspipes.priority", priority()),
                            Component.translatable("gui.shr00mspipes.priority.desc")
                                    .withStyle(ChatFormatting.GRAY),
                            Component.translatable("gui.shr00mspipes.priority.hint")
                                    .withStyle(ChatFormatting.DARK_GRAY)));
        }
    }

    /**
     * Hook for attachment-specific sections, added before the priority value. Default empty.
     */
    protected void addSettings(SectionTab tab) {}

    /** One on/off cycle for a filter option. */
    private void toggle(SectionTab tab, int index, int action, int[] on, int[] off, String key) {
        // Shown index 1 is "on" and is selected when the stored value is nonzero. Whatever index
        // the player picks is sent unchanged.
        tab.cycle(Component.translatable("gui.shr00mspipes.filter." + key), 2,
                () -> data(index) != 0 ? 1 : 0,
                i -> i == 1 ? on : off,
                i -> Component.translatable(i == 1 ? "gui.shr00mspipes.option.on" : "gui.shr00mspipes.option.off"),
                i -> send(action, i));
    }

    private int priority() {
        // Reinterpret as a signed short so negative priorities read back correctly.
        return (short) data(AttachmentMenu.DATA_PRIORITY);
    }

    protected List<Component> infoLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.shr00mspipes.info." + menu.getTypeId().getPath()));
        if (menu.has(AttachmentMenu.FLAG_FILTER)) {
            lines.add(Component.translatable("gui.shr00mspipes.info.filter_slots", menu.filterCapacity()));
        }
        return lines;
    }

    /**
     * Anchors every tab, stacking each side's column with a gap between neighbours and
     * keeping it within the panel and above the screen bottom where possible.
     */
    private void positionTabs() {
        int panelTop = topPos + TAB_TOP;
        int panelBottom = topPos + imageHeight - TAB_TOP;
        int screenBottom = height - SCREEN_BOTTOM_MARGIN;

        // Advance every tab first so its animated height is current, then fit each
        // column against the panel and the screen bottom.
        int[] stack = new int[2];
        for (SideTab tab : tabs) {
            // Runs once per frame because renderBg calls this method, so animate() advances the
            // animation one step per frame.
            tab.animate();
            stack[tab.side().ordinal()] += tab.currentHeight() + TAB_GAP;
        }
        int[] next = new int[2];
        for (SideTab.Side side : SideTab.Side.values()) {
            int h = stack[side.ordinal()] - TAB_GAP;
            int top = panelTop;
            // The panel bottom is checked first and the screen bottom second, so the screen edge
            // wins over the panel. The top margin then wins over both when a column is taller than
            // the space.
            if (top + h > panelBottom) top = panelBottom - h;
            if (top + h > screenBottom) top = screenBottom - h;
            next[side.ordinal()] = Math.max(SCREEN_TOP_MARGIN, top);
        }
        // A tab that still runs past the screen bottom is shifted up on its own.
        for (SideTab tab : tabs) {
            int y = next[tab.side().ordinal()];
            int bottom = y + tab.currentHeight() - screenBottom;
            if (bottom > 0) y = Math.max(SCREEN_TOP_MARGIN, y - bottom);
            tab.setAnchor(tab.side() == SideTab.Side.RIGHT ? leftPos + imageWidth : leftPos, y);
            next[tab.side().ordinal()] += tab.currentHeight() + TAB_GAP;
        }
    }

    /** Closed tabs first, so an open section always draws on top of its neighbours. */
    private List<SideTab> drawOrder() {
        List<SideTab> ordered = new ArrayList<>(tabs);
        // List.sort is stable, so each group keeps its creation order. Closed tabs sort before
        // open ones because false compares lower.
        ordered.sort((a, b) -> Boolean.compare(a.isOpen(), b.isOpen()));
        return ordered;
    }

    private SideTab tabAt(double mouseX, double mouseY) {
        List<SideTab> ordered = drawOrder();
        // Searches in reverse draw order, so a hit goes to the tab drawn on top.
        for (int i = ordered.size() - 1; i >= 0; i--) {
            if (ordered.get(i).contains(mouseX, mouseY)) return ordered.get(i);
        }
        return null;
    }

    /** At most one section open per side. */
    private void toggle(SideTab tab) {
        boolean open = !tab.isOpen();
        // Other tabs are closed only when this one opens, so closing a tab never changes its
        // neighbours.
        if (open) {
            for (SideTab other : tabs) {
                if (other != tab && other.side() == tab.side() && other.isOpen()) {
                    other.setOpen(false, true);
                }
            }
        }
        tab.setOpen(open, true);
        // Opening clicks at a higher pitch than closing.
        SideTab.playClick(open ? 1F : 0.8F);
    }

    /** Adds the buttons this attachment needs on top of the shared tabs. Default adds none. */
    protected void addAttachmentWidgets() {}

    protected int data(int index) {
        return menu.getData(index);
    }

    protected void send(int action, int value) {
        PacketDistributor.sendToServer(new AttachmentActionPayload(menu.containerId, action, value));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The filter capacity can change while the screen is open, so follow whatever
        // capacity the menu now reports.
        if (menu.has(AttachmentMenu.FLAG_FILTER) && menu.filterCapacity() != layout.capacity()) {
            menu.relayout(menu.filterCapacity());
            applyLayout();
            rebuildWidgets();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        SideTab under = tabAt(mouseX, mouseY);
        if (under != null) {
            // Clicks on a tab are consumed even when they don't toggle it.
            if (under.clicked(mouseX, mouseY, button)) toggle(under);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Every tab is offered the drag, not only the one under the cursor, because a drag that
        // began on a tab can leave it. The first tab to accept it consumes the event.
        for (SideTab tab : tabs) if (tab.dragged(mouseX, mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        for (SideTab tab : tabs) if (tab.released(mouseX, mouseY)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        SideTab under = tabAt(mouseX, mouseY);
        if (under != null) {
            if (scrollY != 0) under.scroll(mouseX, mouseY, scrollY);
            // Consume it either way: what sits under a section must not scroll with it.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        // Sections extend past the panel, and a click on one must not count as outside.
        return tabAt(mouseX, mouseY) == null
                && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        SideTab under = tabAt(mouseX, mouseY);
        // Tabs own the tooltip only while nothing is carried.
        if (under != null && menu.getCarried().isEmpty()) {
            List<Component> lines = under.tooltip(mouseX, mouseY);
            if (!lines.isEmpty()) g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else {
            renderTooltip(g, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Tabs are drawn before the panel, which covers them where they overlap.
        positionTabs();
        for (SideTab tab : drawOrder()) tab.render(g, font, mouseX, mouseY);

        GuiTextures.panel(g, leftPos, topPos, imageWidth, imageHeight);

        // The filter grid gets its own slot art.
        int filterStart = menu.getFilterStart();
        if (filterStart >= 0) {
            for (int i = 0; i < menu.filterCapacity(); i++) {
                Slot slot = menu.getSlot(filterStart + i);
                // The art is drawn one pixel up and left of the slot, framing the 16×16 item area
                // that ghostTargets uses.
                GuiTextures.slot(g, GuiTextures.GHOST_SLOT_U,
                        leftPos + slot.x - 1,
                        topPos + slot.y - 1);
            }
        }

        // Faded hint icon while the upgrade slot is empty.
        int upgradeSlot = menu.getUpgradeSlot();
        if (upgradeSlot >= 0) {
            Slot slot = menu.getSlot(upgradeSlot);
            GuiTextures.slot(g, GuiTextures.UPGRADE_SLOT_U,
                    leftPos + slot.x - 1,
                    topPos + slot.y - 1);
            if (!slot.hasItem()) {
                RenderSystem.enableBlend();
                g.setColor(1, 1, 1, 0.3F);
                GuiTextures.icon(g, GuiTextures.UPGRADE_HINT, leftPos + slot.x, topPos + slot.y);
                // Colour and blending are reset right away, or everything drawn after this would
                // stay at 30% alpha.
                g.setColor(1, 1, 1, 1);
                RenderSystem.disableBlend();
            }
        }

        // Everything from getInventoryStart to the last slot gets player-inventory art.
        for (int i = menu.getInventoryStart(); i < menu.slots.size(); i++) {
            Slot slot = menu.getSlot(i);
            GuiTextures.slot(g, GuiTextures.SLOT_U,
                    leftPos + slot.x - 1,
                    topPos + slot.y - 1);
        }

        renderContent(g, partialTick, mouseX, mouseY);
        // The lamp is drawn after renderContent, so it sits above any per-attachment drawing.
        if (menu.has(AttachmentMenu.FLAG_AUX)) {
            GuiTextures.icon(g, lampLit() ? GuiTextures.SIGNAL_ON : GuiTextures.SIGNAL_OFF,
                    lampX(), lampY());
        }
    }

    /** Whether the signal lamp reads as switched on. */
    protected boolean lampLit() {
        return data(AttachmentMenu.DATA_STATUS) != 0;
    }

    protected int lampX() {
        return leftPos + layout.auxX();
    }

    protected int lampY() {
        return topPos + layout.auxY();
    }

    private boolean overLamp(int mouseX, int mouseY) {
        return menu.has(AttachmentMenu.FLAG_AUX)
                && mouseX >= lampX() && mouseX < lampX() + 16
                && mouseY >= lampY() && mouseY < lampY() + 16;
    }

    /** The lamp's state line, followed by a line explaining what this attachment signals. */
    protected List<Component> lampLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(lampLit() ? "gui.shr00mspipes.lamp.on" : "gui.shr00mspipes.lamp.off")
                .withStyle(lampLit() ? ChatFormatting.RED : ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.shr00mspipes.lamp." + menu.getTypeId().getPath())
                .withStyle(ChatFormatting.GRAY));
        return lines;
    }

    /** Per-attachment drawing inside the panel, for controls the shared grid doesn't cover. */
    protected void renderContent(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, GuiTextures.TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GuiTextures.TEXT, false);
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Checks run in this order: lamp, then the empty upgrade slot, then an empty filter slot,
        // and finally the vanilla tooltip. Filled slots always get the vanilla item tooltip.
        if (menu.getCarried().isEmpty() && overLamp(mouseX, mouseY)) {
            g.renderComponentTooltip(font, lampLines(), mouseX, mouseY);
            return;
        }
        if (menu.getCarried().isEmpty() && hoveredSlot != null && !hoveredSlot.hasItem()) {
            int upgradeSlot = menu.getUpgradeSlot();
            if (upgradeSlot >= 0 && hoveredSlot == menu.getSlot(upgradeSlot)) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("gui.shr00mspipes.upgrade_slot"));
                lines.add(Component.translatable("gui.shr00mspipes.upgrade_slot.hint")
                        .withStyle(ChatFormatting.GRAY));
                g.renderComponentTooltip(font, lines, mouseX, mouseY);
                return;
            }
            int filterStart = menu.getFilterStart();
            if (filterStart >= 0 && hoveredSlot.index >= filterStart
                    && hoveredSlot.index < filterStart + menu.filterCapacity()) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("gui.shr00mspipes.filter_slot",
                        hoveredSlot.index - filterStart + 1, menu.filterCapacity()));
                lines.add(Component.translatable("gui.shr00mspipes.filter_slot.hint")
                        .withStyle(ChatFormatting.GRAY));
                g.renderComponentTooltip(font, lines, mouseX, mouseY);
                return;
            }
        }
        super.renderTooltip(g, mouseX, mouseY);
    }

    /**
     * Screen areas a recipe viewer must not overlay: the panel, the live tabs of this
     * instance, and widgets placed outside the panel.
     */
    public List<Rect2i> exclusionAreas() {
        List<Rect2i> areas = new ArrayList<>();
        areas.add(new Rect2i(leftPos, topPos, imageWidth, imageHeight));
        for (SideTab tab : tabs) areas.add(tab.area());
        // Widgets fully inside the panel are already covered by the panel's area.
        for (GuiEventListener child : children()) {
            // A widget that pokes out of the panel on any side is excluded whole, not just the
            // part outside.
            if (child instanceof AbstractWidget widget
                    && (widget.getX() < leftPos || widget.getY() < topPos
                        || widget.getX() + widget.getWidth() > leftPos + imageWidth
                        || widget.getY() + widget.getHeight() > topPos + imageHeight)) {
                areas.add(new Rect2i(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight()));
            }
        }
        return areas;
    }

    /** Filter slot rectangles (screen coordinates) for ghost-ingredient drop targets. */
    public List<GhostTarget> ghostTargets() {
        List<GhostTarget> targets = new ArrayList<>();
        int filterStart = menu.getFilterStart();
        if (filterStart < 0) return targets;
        for (int i = 0; i < menu.filterCapacity(); i++) {
            Slot slot = menu.getSlot(filterStart + i);
            // The index is the position within the filter grid, not the menu slot index.
            targets.add(new GhostTarget(i, new Rect2i(leftPos + slot.x, topPos + slot.y, 16, 16)));
        }
        return targets;
    }

    /**
     * Dev/test hook: opens one section and closes its side-mates without animating.
     * A null id closes every tab.
     */
    public void devOpenTab(String id) {
        for (SideTab tab : tabs) {
            boolean open = tab.id().equals(id);
            if (tab.isOpen() == open) continue;
            // A null id matches no tab, so every open tab closes. An unknown id has no side, so
            // nothing changes. Otherwise only tabs on the named tab's side are touched.
            if (open || tab.side() == sideOf(id) || id == null) tab.setOpen(open, false);
        }
    }

    private SideTab.Side sideOf(String id) {
        // Returns null when no tab has this id, and also for a null id.
        for (SideTab tab : tabs) if (tab.id().equals(id)) return tab.side();
        return null;
    }

    public record GhostTarget(int index, Rect2i area) {
    }
}
