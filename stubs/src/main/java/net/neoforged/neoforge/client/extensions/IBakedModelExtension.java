// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.extensions.IBakedModelExtension: the model-data and render-type queries NeoForge adds to BakedModel.
package net.neoforged.neoforge.client.extensions;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.jetbrains.annotations.Nullable;

public interface IBakedModelExtension {
    private BakedModel self() {
        return (BakedModel) this;
    }

    default List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data,
                                     @Nullable RenderType renderType) {
        return self().getQuads(state, side, rand);
    }

    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Always solid here, while NeoForge's default returns the chunk layers registered for the
        // state's block.
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    default List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        // NeoForge derives this from the stack's item and block layers rather than always the
        // solid layer.
        return List.of(RenderTypeHelper.getEntityRenderType(RenderType.solid(), true));
    }
}
