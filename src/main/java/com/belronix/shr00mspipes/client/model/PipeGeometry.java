package com.belronix.shr00mspipes.client.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

import org.jetbrains.annotations.Nullable;

/**
 * {@link IUnbakedGeometry} for the pipe's procedural model. Its flags are read from the model JSON;
 * baking resolves the sprites and builds a {@link PipeBakedModel}.
 */
public record PipeGeometry(boolean clear, boolean opaque, boolean innerTranslucent)
        implements IUnbakedGeometry<PipeGeometry> {

    /**
     * The sprites the baked model draws with; the inner lining and the frame are optional.
     */
    public record Sprites(
            TextureAtlasSprite base,
            TextureAtlasSprite connection,
            @Nullable TextureAtlasSprite inner,
            @Nullable TextureAtlasSprite frame,
            TextureAtlasSprite dye,
            TextureAtlasSprite particle) {
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
                           Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState,
                           ItemOverrides overrides) {

        // Tube faces use the "joined" counterpart of the referenced texture (under block/duct/joined/
        // instead of block/duct/base/); the connection and particle sprites are used as given.
        Function<String, TextureAtlasSprite> joined = key -> spriteGetter.apply(joined(context.getMaterial(key)));

        // The inner and frame sprites stay null when the model JSON names no such texture. The
        // baked model then skips those parts.
        Sprites sprites = new Sprites(
                joined.apply("base"),
                spriteGetter.apply(context.getMaterial("connection")),
                context.hasMaterial("inner") ? joined.apply("inner") : null,
                context.hasMaterial("frame") ? joined.apply("frame") : null,
                joined.apply("dye"),
                spriteGetter.apply(context.getMaterial("particle")));

        // The geometry flags travel with the model and decide its render layers.
        return new PipeBakedModel(sprites, this, context.getTransforms(), context.useAmbientOcclusion());
    }

    /**
     * The joined counterpart of a template material: the same texture with {@code block/duct/base/}
     * in its path replaced by {@code block/duct/joined/}, on the block atlas.
     */
    private static Material joined(Material material) {
        // The replace is literal and hits every occurrence. For example, "block/duct/base/copper"
        // becomes "block/duct/joined/copper". A path without that segment is kept unchanged, and
        // the result is always on the block atlas.
        var id = material.texture();
        return new Material(
                TextureAtlas.LOCATION_BLOCKS,
                id.withPath(id.getPath().replace("block/duct/base/", "block/duct/joined/")));
    }

    public static final class Loader implements IGeometryLoader<PipeGeometry> {
        public static final Loader INSTANCE = new Loader();

        @Override
        public PipeGeometry read(JsonObject json, JsonDeserializationContext context) {
            // If a flag is absent, opaque defaults to true, while inner_translucent and clear
            // default to false.
            return new PipeGeometry(
                    GsonHelper.getAsBoolean(json, "clear", false),
                    GsonHelper.getAsBoolean(json, "opaque", true),
                    GsonHelper.getAsBoolean(json, "inner_translucent", false));
        }
    }
}
