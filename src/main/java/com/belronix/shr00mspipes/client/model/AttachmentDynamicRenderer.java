package com.belronix.shr00mspipes.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belronix.shr00mspipes.attachment.PipeAttachment;

import net.minecraft.client.renderer.MultiBufferSource;

/** Per-frame renderer for attachments with moving parts (the gate blade). */
@FunctionalInterface
public interface AttachmentDynamicRenderer {
    /**
     * Called every frame. partialTick is the fraction of the current tick, used to interpolate
     * motion between ticks.
     */
    void render(
        PipeAttachment attachment, float partialTick,
        PoseStack pose, MultiBufferSource buffers, int light, int overlay
    );
}
