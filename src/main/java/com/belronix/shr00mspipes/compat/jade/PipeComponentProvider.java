/*
 * Jade tooltip for pipes, split between the server and the client. On the server, appendServerData
 * stores the pipe's network summary under one key, and appendTooltip reads it back from the
 * accessor's server data. A client config switch chooses between two views. The compact view shows
 * type and tier plus network size. The detailed view adds pipe and network descriptions, then
 * attachments, starting with the one on the side the player's hit resolves to.
 */
package com.belronix.shr00mspipes.compat.jade;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.block.PipeShapes;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.util.PipeInfo;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Pipe information surfaced through Jade: type and tier, network summary,
 * and the attachments on the pipe, with the one being looked at first.
 */
public enum PipeComponentProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    /**
     * This single instance is registered both as the block data provider and as the tooltip
     * component.
     */
    INSTANCE;

    /**
     * getUid returns this same id for both registrations of the instance.
     */
    private static final ResourceLocation UID = Shr00msPipes.id("pipe");

    /** Server data key for the network summary. */
    private static final String KEY = "shr00mspipes_network";

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public void appendServerData(final CompoundTag data, final BlockAccessor accessor) {
        if (accessor.getBlockEntity() instanceof PipeBlockEntity pipe) {
            // Only pipe block entities contribute. The summary is built with the level's registry
            // access, and the client passes registry access again when it describes the network.
            data.put(KEY, PipeInfo.networkSummary(pipe, accessor.getLevel().registryAccess()));
        }
    }

    @Override
    public void appendTooltip(final ITooltip tooltip, final BlockAccessor accessor,
                              final IPluginConfig config) {
        if (!(accessor.getBlockEntity() instanceof PipeBlockEntity pipe)) {
            return;
        }
        final CompoundTag data = accessor.getServerData();

        if (!ClientConfig.detailedJade()) {
            // Compact view: type and tier, plus network size when known.
            tooltip.add(PipeInfo.typeAndTier(pipe));
            // When the key is absent, no size line is added; a null result from networkSize is
            // skipped as well.
            final Component size = data.contains(KEY)
                    ? PipeInfo.networkSize(data.getCompound(KEY))
                    : null;
            if (size != null) {
                tooltip.add(size);
            }
            return;
        }

        for (final Component line : PipeInfo.describePipe(pipe)) {
            tooltip.add(line);
        }
        if (data.contains(KEY)) {
            for (final Component line : PipeInfo.describeNetwork(
                    data.getCompound(KEY), accessor.getLevel().registryAccess())) {
                tooltip.add(line);
            }
        }

        // The hit is resolved against the pipe's own shapes to find which side was looked at. That
        // side can be null.
        final PipeShapes.Hit hit = PipeShapes.resolve(pipe, accessor.getPosition(), accessor.getHitResult());
        final Direction side = hit.side();

        final PipeAttachment attachment = pipe.getAttachment(side);
        if (attachment != null) {
            for (final Component line : PipeInfo.describeAttachment(attachment)) {
                tooltip.add(line);
            }
        } else if (side != null && pipe.isDisabled(side)) {
            tooltip.add(Component.translatable("info.shr00mspipes.disabled",
                            Component.translatable("gui.shr00mspipes.direction." + side.getSerializedName()))
                    .withStyle(ChatFormatting.RED));
        }

        // The centre attachment, unless it is the one already described above.
        final PipeAttachment centre = pipe.getCentre();
        // The reference comparison keeps the centre attachment from being listed twice when it is
        // also the attachment found from the hit.
        if (centre != null && centre != attachment) {
            for (final Component line : PipeInfo.describeAttachment(centre)) {
                tooltip.add(line);
            }
        }
        // The side is passed only when its attachment was already described; otherwise null is
        // passed.
        final Component others = PipeInfo.otherAttachments(pipe, attachment != null ? side : null);
        if (others != null) {
            tooltip.add(others);
        }
    }
}
