// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a screen over a menu's slots; slot clicks go to the game mode as in the game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    @Nullable
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            renderSlot(guiGraphics, slot);
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            guiGraphics.renderItem(carried, mouseX - 8, mouseY - 8);
            guiGraphics.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        ItemStack stack = slot.getItem();
        guiGraphics.renderItem(stack, slot.x, slot.y);
        guiGraphics.renderItemDecorations(font, stack, slot.x, slot.y);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            guiGraphics.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double px = mouseX - leftPos;
        double py = mouseY - topPos;
        return px >= x - 1 && px < x + width + 1 && py >= y - 1 && py < y + height + 1;
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Only left and right clicks act here, as a pickup or a shift quick-move; the game also has
     * middle-click cloning in creative, double-click collecting and spreading a held stack by
     * dragging over slots.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = hasClickedOutside(mouseX, mouseY, leftPos, topPos, button);
        int slotId = slot != null ? slot.index : outside ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
        if (slotId == -1 || (button != 0 && button != 1)) {
            return slotId != -1;
        }
        if (slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE) {
            slotClicked(null, slotId, button, menu.getCarried().isEmpty() ? ClickType.PICKUP : ClickType.THROW);
        } else {
            slotClicked(slot, slotId, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // Release moves no items and only reports whether a slot is under the cursor; in the game,
        // release finishes a drag-spread or a click made while holding a stack.
        return findSlot(mouseX, mouseY) != null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) {
            slotId = slot.index;
        }
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    @Override
    public final void tick() {
        super.tick();
        // The game also closes the container when the player is removed, not only when it dies.
        if (minecraft.player != null && minecraft.player.isAlive()) {
            containerTick();
        } else {
            minecraft.player.closeContainer();
        }
    }

    protected void containerTick() {
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }
}
