// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayerGameMode: the host's use-item-on-block and break-block flow.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // The block first (unless a sneaking player holds something that does not let sneaking through),
    // then the block's empty-hand use for the main hand, then the item's own use.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.getMainHandItem().doesSneakBypassUse(level, pos, player)
                && player.getOffhandItem().doesSneakBypassUse(level, pos, player);
        boolean skipBlock = player.isSecondaryUseActive() && holding && !bypass;
        if (!skipBlock) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hitResult);
                if (result.consumesAction()) return result;
            }
        }
        // Unlike the game, this stub checks no item cooldown before the item's use, and it has no
        // spectator branch at the top of this method.
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        if (player.isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }

    // Removes the block; outside creative its item pops out as an item entity.
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // In this stub, breaking pops one item of the block itself, with no loot table, tool check
        // or break hooks; the game drops through the block's loot table instead.
        boolean removed = level.removeBlock(pos, false);
        if (removed && !player.isCreative()) {
            ItemStack drop = new ItemStack(state.getBlock());
            if (!drop.isEmpty()) Block.popResource(level, pos, drop);
        }
        return removed;
    }
}
