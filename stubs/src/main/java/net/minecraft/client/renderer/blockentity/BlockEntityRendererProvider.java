// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: builds a block entity renderer from the client's render context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final ItemRenderer itemRenderer;

        // Host-only form: the real context also carries the model and font sources, which nothing here reads.
        public Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, ItemRenderer itemRenderer) {
            this.itemRenderer = itemRenderer;
        }

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }
    }
}
