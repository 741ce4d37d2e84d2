// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: inventory, hands, creative flag, sneaking and the open menu.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the inventory, its own menu as the open menu and a creative flag; unlike Minecraft,
 * creative is the instabuild flag and shown messages are only stored.
 */
public abstract class Player extends LivingEntity {
    private static final double EYE_HEIGHT = 1.62;
    private static final double BLOCK_INTERACTION_RANGE = 4.5;

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean shiftKeyDown;
    private final List<Component> messages = new ArrayList<>();

    // Host-only: a player standing in the given level.
    protected Player(Level level) {
        super(EntityType.PLAYER, level);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    // Spawns the stack as an item entity at the player's chest height.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // Spawns with a fresh item entity's small random motion and no pickup delay; Minecraft
        // throws it along the look direction with a 40-tick delay.
        if (stack.isEmpty()) return null;
        Vec3 at = position();
        ItemEntity entity = new ItemEntity(level(), at.x, at.y + EYE_HEIGHT - 0.3, at.z, stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    // Host-only: the messages shown to this player, oldest first.
    public List<Component> messages() {
        return messages;
    }

    // Within reach when the block's box is closer to the eyes than the interaction range plus distance.
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        Vec3 at = position();
        double ex = at.x, ey = at.y + EYE_HEIGHT, ez = at.z;
        double dx = Math.max(Math.max(pos.getX() - ex, ex - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - ey, ey - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - ez, ez - (pos.getZ() + 1)), 0);
        // A fixed 4.5 here; Minecraft reads the block interaction range attribute.
        double reach = BLOCK_INTERACTION_RANGE + distance;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
