package com.belronix.shr00mspipes.item;

import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.util.ItemDocs;
import com.belronix.shr00mspipes.util.Tooltips;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The item form of a pipe. Uses the standard block placement logic, which
 * consumes one item from the stack unless the player is in creative mode.
 */
public class PipeBlockItem extends BlockItem {
    private final PipeVariant variant;

    public PipeBlockItem(PipeBlock block, Properties properties) {
        super(block, properties);
        // Cached from the block at construction. The item and its block always report the same
        // variant.
        this.variant = block.getVariant();
    }

    public PipeVariant getVariant() {
        return variant;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Tier line first, then the stat lines and the shared details.
        tooltip.add(Component.translatable("tooltip.shr00mspipes.tier",
                ItemDocs.tierName(variant.tier()))
                .withStyle(ChatFormatting.GRAY));
        // Copied before styling, so the components ItemDocs returns stay unstyled for other
        // callers.
        for (Component line : ItemDocs.pipeStats(variant)) {
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
        Tooltips.details(tooltip, ItemDocs.pipeDetails(variant));
    }
}
