package com.belronix.shr00mspipes.item;

import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.init.ModBlocks;
import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.util.ItemDocs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-tier in-place upgrade kits. Right-clicking a pipe replaces it with
 * the next tier, carrying its block entity data over.
 *
 * <p>Normal use upgrades only the pipe you clicked. <b>Shift+use</b> walks
 * the clicked pipe's connected pipes of the same variant and upgrades the
 * whole segment in one action, limited by the kits in the stack. Creative
 * mode has an unlimited budget and the kit stack is left untouched.
 */
public class PipeUpgradeKitItem extends Item {
    private final PipeTier tier;

    public PipeUpgradeKitItem(PipeTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public PipeTier tier() {
        return tier;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();

        if (!(level.getBlockState(pos).getBlock() instanceof PipeBlock block)) {
            return InteractionResult.PASS;
        }
        PipeVariant variant = block.getVariant();
        // Both must hold: the clicked pipe's next tier is this kit's tier, and its type actually
        // has a block at that tier.
        if (variant.tier().next() != tier
                || ModBlocks.pipe(variant.withTier(tier)).isEmpty()) {
            // Wrong tier, or a type without this tier: tell the player
            // which tier the kit expects.
            if (player != null && !level.isClientSide()) {
                player.displayClientMessage(Component.translatable(
                        "message.shr00mspipes.wrong_tier",
                        Component.translatable("tier.shr00mspipes." + tier.previous().id())), true);
            }
            return InteractionResult.FAIL;
        }
        // The client only predicts success. All replacement and stack changes happen on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        boolean creative = player != null && player.getAbilities().instabuild;
        // The budget caps how many pipes are collected. Creative uses Integer.MAX_VALUE and never
        // shrinks the stack.
        int budget = creative ? Integer.MAX_VALUE : stack.getCount();

        List<BlockPos> targets = player != null && player.isSecondaryUseActive()
                ? collectSegment(level, pos, variant, budget) : List.of(pos);

        int upgraded = 0;
        // A target can still fail in upgrade(), and only successes are charged. For example, with
        // 5 kits and 3 upgraded, the stack shrinks by 3.
        for (BlockPos target : targets) {
            if (upgrade(level, target, tier)) {
                upgraded++;
            }
        }
        if (!creative) {
            stack.shrink(upgraded);
        }
        if (upgraded > 0) {
            level.playSound(null, pos, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.7f, 1.3f);
        }
        // Returned even when nothing was upgraded, once the tier checks passed.
        return InteractionResult.CONSUME;
    }

    /**
     * Breadth-first walk from start, so when the budget runs out the pipes nearest the click are
     * kept. Neighbours that are not this exact type and tier are dropped without expanding past
     * them. Returns at most limit positions.
     */
    private static List<BlockPos> collectSegment(Level level, BlockPos start, PipeVariant variant, int limit) {
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        while (!queue.isEmpty() && result.size() < limit) {
            BlockPos pos = queue.poll();
            if (!(level.getBlockEntity(pos) instanceof PipeBlockEntity pipe)
                    || pipe.getVariant().type() != variant.type()
                    || pipe.getVariant().tier() != variant.tier()) {
                continue;
            }
            result.add(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                // seen.add is false for positions already queued, so each position is visited once
                // and looped networks terminate.
                if (pipe.canConnectPipe(direction) && seen.add(next)) {
                    queue.add(next);
                }
            }
        }
        return result;
    }

    /**
     * Upgrades a single pipe to {@code target}, carrying its state over by
     * round-tripping the block entity through NBT into the replacement
     * block entity. Returns whether an upgrade happened.
     */
    public static boolean upgrade(Level level, BlockPos pos, PipeTier target) {
        BlockState state = level.getBlockState(pos);
        // Re-checked here because upgrade is public and may be handed any position.
        if (!(state.getBlock() instanceof PipeBlock block)
                || block.getVariant().tier().next() != target) {
            return false;
        }
        Optional<PipeBlock> newBlock = ModBlocks.pipe(block.getVariant().withTier(target));
        if (newBlock.isEmpty() || !(level.getBlockEntity(pos) instanceof PipeBlockEntity old)) {
            return false;
        }
        // Saved before setBlock, which replaces the old block entity.
        CompoundTag data = old.saveWithoutMetadata(level.registryAccess());
        // The replacement entity re-reads contents from the NBT we carry
        // over, so the old entity must not double-drop them on removal.
        old.setSuppressDrops(true);
        BlockState newState = newBlock.get().defaultBlockState()
                .setValue(PipeBlock.WATERLOGGED, state.getValue(PipeBlock.WATERLOGGED));
        // Only WATERLOGGED is copied. Every other property starts from the new block's default
        // state. Block.UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, newState, Block.UPDATE_ALL);
        // If no pipe block entity appears, the data is not restored, yet the call still returns
        // true.
        if (level.getBlockEntity(pos) instanceof PipeBlockEntity pipe) {
            pipe.loadWithComponents(data, level.registryAccess());
            pipe.refreshConnections();
            pipe.setChanged();
            pipe.syncToClients();
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        for (Component line : ItemDocs.kitLines(tier)) {
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
