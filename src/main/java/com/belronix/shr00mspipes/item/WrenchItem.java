/*
 * Wrench with no use action of its own. It lets sneaking players still use pipe blocks and lists
 * its usage lines in the tooltip.
 */
package com.belronix.shr00mspipes.item;

import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.util.ItemDocs;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.LevelReader;

/**
 * The mod's own wrench.
 */
public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    /**
     * Returning true lets a sneaking player's right-click still reach the pipe block's own use
     * handling instead of skipping it. On any other block, sneak-use keeps its vanilla behaviour.
     */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        // Let shift-right-clicks reach pipe blocks.
        return level.getBlockState(pos).getBlock() instanceof PipeBlock;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        for (Component line : ItemDocs.wrenchLines()) {
            // Copied first, so the grey style does not change the shared lines.
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
