// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: finds a block entity's renderer and runs it, fully lit, relative to the block.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final ItemRenderer itemRenderer;
    @Nullable
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    // Host-only.
    public BlockEntityRenderDispatcher(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    // Host-only: builds the renderers from the registered providers again (as a resource reload does).
    public void reload() {
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(this, itemRenderer));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        if (renderers == null) {
            reload();
        }
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    // Draws the block entity with the pose at its block's corner; nothing when it has no renderer.
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack,
                                                  MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return;
        }
        renderer.render(blockEntity, partialTick, poseStack, bufferSource, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY);
    }
}
