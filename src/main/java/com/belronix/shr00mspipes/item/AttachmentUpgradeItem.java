/*
 * Upgrade item for installed attachments that holds a level equal to a tier ordinal. Its tooltip
 * lists the stats for that level, then the shared upgrade details.
 */
package com.belronix.shr00mspipes.item;

import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.util.ItemDocs;
import com.belronix.shr00mspipes.util.Tooltips;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An upgrade item for installed attachments, one per tier.
 */
public class AttachmentUpgradeItem extends Item {
    private final int level;

    public AttachmentUpgradeItem(int level, Properties properties) {
        super(properties);
        this.level = level;
    }

    public int level() {
        return level;
    }

    public PipeTier tier() {
        return PipeTier.byIndex(level);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        for (Component line : ItemDocs.upgradeStats(level)) {
            // Copied before styling, so the grey style is not applied to the components ItemDocs
            // returned.
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
        Tooltips.details(tooltip, ItemDocs.upgradeDetails());
    }
}
