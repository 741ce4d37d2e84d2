package com.belronix.shr00mspipes.client.model;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.block.PipeRenderState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Procedural quad model for the pipe's dynamic shape.
 *
 * <p>Quads are built from the {@link PipeRenderState} carried in the model data: the tube body,
 * inner lining, frame, dye overlay, side attachments and the centre attachment. Each distinct render
 * state is built once and cached.
 */
public class PipeBakedModel implements IDynamicBakedModel {

    /**
     * The quads of one render state, split by render layer, plus all of them for callers that ask
     * without a layer.
     */
    private record Layers(List<BakedQuad> cutout, List<BakedQuad> translucent, List<BakedQuad> all) {}

    /**
     * Tube widths are in pixels and are handed on to DuctTubes. The inner lining is slightly
     * narrower than the body so that it sits just inside it.
     */
    private static final float DUCT_W = 3.00f;
    private static final float INNER_W = 2.97f;
    private static final float FRAME_W = 3.50f;
    /**
     * This keeps the dye overlay off the body's planes, since coplanar quads would z-fight.
     */
    private static final float DYE_INFLATE = 0.02f;
    private static final float BOUNDARY_INSET = 0.05f;

    private final PipeGeometry.Sprites sprites;
    private final PipeGeometry geometry;
    private final ItemTransforms transforms;
    private final boolean ambientOcclusion;
    private final ChunkRenderTypeSet renderTypes;
    private final List<RenderType> itemRenderTypes;

    /**
     * Keys need value equality; otherwise every new PipeRenderState instance would add another
     * entry. Entries are never removed, so the map grows with the number of distinct states. It is
     * concurrent because quads can be requested from several chunk-building threads.
     */
    private final Map<PipeRenderState, Layers> cache = new ConcurrentHashMap<>();

    public PipeBakedModel(PipeGeometry.Sprites sprites, PipeGeometry geometry, ItemTransforms transforms,
                          boolean ambientOcclusion) {
        this.sprites = sprites;
        this.geometry = geometry;
        this.transforms = transforms;
        this.ambientOcclusion = ambientOcclusion;

        // The translucent layer is only needed for a translucent inner lining that actually exists.
        boolean splitInner = geometry.innerTranslucent() && sprites.inner() != null;

        this.renderTypes = splitInner
                ? ChunkRenderTypeSet.of(RenderType.cutout(), RenderType.translucent())
                : ChunkRenderTypeSet.of(RenderType.cutout());

        // An item draws with a single render type, so it must be translucent whenever any of its
        // quads is.
        RenderType rendered = splitInner ? RenderType.translucent() : RenderType.cutout();
        this.itemRenderTypes = List.of(RenderTypeHelper.getEntityRenderType(rendered, true));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData data, @Nullable RenderType layer) {
        // Every quad is unculled; nothing is returned for a specific face.
        if (side != null) {
            return List.of();
        }

        // A null block state means the item form is being rendered. Block data without the
        // property falls back to EMPTY.
        PipeRenderState render = state == null
                ? PipeRenderState.ITEM
                : data.get(PipeRenderState.PROPERTY);
        if (render == null) {
            render = PipeRenderState.EMPTY;
        }

        // build must not touch the cache, because ConcurrentHashMap forbids updating the map from
        // inside computeIfAbsent.
        Layers built = cache.computeIfAbsent(render, this::build);
        if (layer == null) {
            return built.all();
        }
        // Layers are compared by identity against the shared cutout and translucent instances.
        if (layer == RenderType.cutout()) {
            return built.cutout();
        }
        if (layer == RenderType.translucent()) {
            return built.translucent();
        }
        // Any other layer, such as solid, gets no quads.
        return List.of();
    }

    private Layers build(PipeRenderState render) {
        List<BakedQuad> cutout = new ArrayList<>();
        List<BakedQuad> translucent = new ArrayList<>();
        QuadEmitter quads = new QuadEmitter(cutout);
        Function<ResourceLocation, TextureAtlasSprite> atlas =
                Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS);

        int dye = render.colour();
        boolean translucentBody = !geometry.opaque();

        // These masks hold one bit per Direction ordinal (DOWN 0 to EAST 5). For example, UP and
        // NORTH open give 0b000110 = 6.
        int mask = 0;
        int seamless = 0;
        for (var direction : Direction.values()) {
            // A side is open when it is connected or holds an attachment.
            if (render.connection(direction).connected() || render.attachment(direction) >= 0) {
                mask |= 1 << direction.ordinal();
            }
            if (render.seamless(direction)) {
                seamless |= 1 << direction.ordinal();
            }
        }

        // The body; the item form also gets end caps.
        DuctTubes.emit(quads, sprites.base(), DUCT_W, mask, geometry.opaque(), translucentBody, -1);
        if (render.item()) {
            DuctTubes.ends(quads, sprites.base(), DUCT_W, mask);
        }

        // Pipe joints that are neither seamless nor covered by an attachment get a slightly inset boundary.
        for (var direction : Direction.values()) {
            if (render.connection(direction) == PipeBlockEntity.Connection.PIPE
                    && !render.seamless(direction)
                    && render.attachment(direction) < 0) {
                DuctTubes.boundaryEnd(quads, sprites.base(), DUCT_W, direction.ordinal(), BOUNDARY_INSET, translucentBody);
            }
        }

        // Inner lining, on the translucent layer when the geometry asks for it.
        if (sprites.inner() != null) {
            QuadEmitter pane = geometry.innerTranslucent() ? new QuadEmitter(translucent) : quads;
            DuctTubes.emit(pane, sprites.inner(), INNER_W, mask, false, true, -1);
        }

        // The frame covers only open seamless sides, and none in the item form.
        if (sprites.frame() != null) {
            // Example: seamless 0b100100 and mask 0b000110 give a frame only on NORTH, 0b000100.
            DuctTubes.emit(quads, sprites.frame(), FRAME_W, render.item() ? 0 : seamless & mask, true, true, -1);
        }
        // Dye overlay, slightly larger than the body and tinted by colour index + 1.
        if (dye >= 0) {
            // Dye -1 means undyed and is skipped. Dye 0 uses tint index 1, so the dye indices
            // never overlap -1.
            DuctTubes.emit(quads, sprites.dye(), DUCT_W + DYE_INFLATE, mask, geometry.opaque(), false, 1 + dye);
        }

        // Attachments.
        for (var direction : Direction.values()) {
            int index = render.attachment(direction);
            AttachmentType<?> type = index >= 0 ? PipeAttachments.byIndex(index) : null;

            // Attachment visuals are drawn in the NORTH frame and turned to this side.
            quads.rotateTo(direction);
            if (type != null) {
                AttachmentVisuals.get(type).build(new AttachmentVisuals.Context(quads, render.attachmentState(direction),
                        render.attachmentTier(direction), atlas, render.connection(direction)));
            } else if (render.connection(direction) == PipeBlockEntity.Connection.BLOCK) {
                // A plain block connection with no attachment gets the connection box.
                AttachmentVisuals.box(quads, sprites.connection(), 0);
            }
        }

        // The centre attachment, with collars on plain pipe connections.
        AttachmentType<?> centre = render.centre() >= 0 ? PipeAttachments.byIndex(render.centre()) : null;
        if (centre != null) {
            int collars = 0;
            for (var direction : Direction.values()) {
                if (render.connection(direction) == PipeBlockEntity.Connection.PIPE
                        && render.attachment(direction) < 0) {
                    collars |= 1 << direction.ordinal();
                }
            }
            AttachmentVisuals.centre(centre, quads, render.centreState(), atlas, mask, collars);
        }

        quads.noRotation();

        // In the unlayered list, cutout quads come before translucent ones.
        List<BakedQuad> all = new ArrayList<>(cutout);
        all.addAll(translucent);
        // The copies are immutable, so the cached lists can be handed to any caller or thread.
        return new Layers(List.copyOf(cutout), List.copyOf(translucent), List.copyOf(all));
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return renderTypes;
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        return itemRenderTypes;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return ambientOcclusion;
    }

    @Override
    public boolean isGui3d() {
        return true;
    }

    @Override
    public boolean usesBlockLight() {
        return true;
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return sprites.particle();
    }

    @Override
    public ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }

    @Override
    public ItemTransforms getTransforms() {
        return transforms;
    }
}
