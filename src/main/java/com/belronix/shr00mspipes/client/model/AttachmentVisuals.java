package com.belronix.shr00mspipes.client.model;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.block.PipeShapes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Bakes each attachment's small dressing. The visuals are registered by id path, and an
 * unregistered attachment falls back to a plain filter box. The gate blade, the one animated
 * part, is rendered dynamically instead (see {@link AttachmentDynamicRenderer}). Textures live
 * under {@code block/duct/attachment/}.
 */
public final class AttachmentVisuals {
    /** Bounds of the standard attachment box, in pixels. */
    public static final float BOX_MIN = 4;
    /**
     * The box is 8 px square and its tile is drawn at half scale, so each face fills 4 px of
     * texture.
     */
    public static final float BOX_MAX = 12;
    public static final float BOX_DEPTH = 4;

    /**
     * Everything a visual needs, so the registry stays a package of small lambdas.
     *
     * @param atlas resolves a texture location to a sprite
     */
    public record Context(
        QuadEmitter e, int state, int tier,
        Function<ResourceLocation, TextureAtlasSprite> atlas,
        PipeBlockEntity.Connection connection
    ) {
        /** The sprite of a {@code block/duct/attachment/} texture. */
        public TextureAtlasSprite sprite(String name) {
            return atlas.apply(texture(name));
        }

        /** The sprite for this attachment's own {@linkplain #tier tier}. */
        public TextureAtlasSprite tiered(String name) {
            // Tier 2 with "extractor" looks up "extractor_2", so each tiered visual needs one
            // texture per tier.
            return sprite(name + "_" + tier);
        }

        public boolean onBlock() {
            return connection == PipeBlockEntity.Connection.BLOCK;
        }
    }

    /** Bakes one attachment's model quads. */
    @FunctionalInterface
    public interface AttachmentVisual {
        void build(Context c);
    }

    /**
     * Both maps are keyed by id path alone, and a later registration for the same path replaces
     * the earlier one.
     */
    private static final Map<String, AttachmentVisual> VISUALS = new HashMap<>();
    private static final Map<String, AttachmentDynamicRenderer> DYNAMIC = new HashMap<>();

    static {
        // The row picks the tile's 8-px band: state 1 uses the top band, and any other state uses
        // the second.
        register("extractor", c -> box(c.e(), c.tiered("extractor"), c.state() == 1 ? 0 : 1));
        register("retriever", c -> box(c.e(), c.tiered("retriever"), c.state() == 1 ? 0 : 1));
        register("filter", c -> box(c.e(), c.tiered("filter"), 0));
        register("detector", AttachmentVisuals::detector);
        register("distributor", c -> box(c.e(), c.sprite("distributor"), 0));
        register("vacuum", AttachmentVisuals::vacuum);
        register("gate", GateVisual::frame);
        register("one_way_guard", AttachmentVisuals::oneWayGuard);

        registerDynamic("gate", GateVisual::render);
    }

    private AttachmentVisuals() {}

    public static void register(String idPath, AttachmentVisual visual) {
        VISUALS.put(idPath, visual);
    }

    public static void registerDynamic(String idPath, AttachmentDynamicRenderer renderer) {
        DYNAMIC.put(idPath, renderer);
    }

    /** Nothing registered: a plain filter-box. */
    public static AttachmentVisual get(AttachmentType<?> type) {
        return VISUALS.getOrDefault(
            type.id().getPath(), c -> box(c.e(), c.tiered("filter"), 0)
        );
    }

    /** Null when no dynamic renderer is registered for the attachment. */
    public static AttachmentDynamicRenderer getDynamic(AttachmentType<?> type) {
        return DYNAMIC.get(type.id().getPath());
    }

    public static ResourceLocation texture(String name) {
        return Shr00msPipes.id("block/duct/attachment/" + name);
    }

    /**
     * Maps a box's faces onto its texture tile, each face at half scale.
     *
     * @param row which 8-pixel band of rows the tile uses
     */
    public static QuadEmitter.Uv boxUv(int row) {
        // Unwraps the box within its band. North sits at u 4..8 and south at 8..12 over the first
        // 4 rows; west, up, east and down sit at u 0, 4, 8 and 12 over the next 2. For row 1 (v0 =
        // 8), north maps to u 4..8, v 8..12. Inputs must lie within the box bounds.
        float v0 = row * 8;
        return (face, x, y, z) -> switch (face) {
            case UP    -> new float[]{ BOX_MIN + (x - BOX_MIN) / 2, v0 + BOX_MIN + z / 2 };
            case DOWN  -> new float[]{ BOX_MAX + (x - BOX_MIN) / 2, v0 + BOX_MIN + z / 2 };
            case EAST  -> new float[]{ 8 + (BOX_MAX - y) / 2, v0 + BOX_MIN + z / 2 };
            case WEST  -> new float[]{ (BOX_MAX - y) / 2, v0 + BOX_MIN + z / 2 };
            case SOUTH -> new float[]{ 8 + (x - BOX_MIN) / 2, v0 + (BOX_MAX - y) / 2 };
            case NORTH -> new float[]{ BOX_MIN + (BOX_MAX - x) / 2, v0 + (BOX_MAX - y) / 2 };
        };
    }

    /** A filter-box on the side plane, from (4,4,0) to (12,12,4). */
    public static void box(QuadEmitter e, TextureAtlasSprite sprite, int row) {
        e.box(BOX_MIN, BOX_MIN, 0, BOX_MAX, BOX_MAX, BOX_DEPTH, sprite, boxUv(row),
                QuadEmitter.ALL_FACES, -1, true);
    }

    /** A small box, sampled from one sprite texel across its whole surface. */
    public static void stud(QuadEmitter e, TextureAtlasSprite sprite, float u, float v,
                            float x0, float y0, float z0, float x1, float y1, float z1) {
        // Every vertex gets the same (u, v), so the whole box shows one texel's colour.
        e.box(x0, y0, z0, x1, y1, z1, sprite, (face, x, y, z) -> new float[]{ u, v },
                QuadEmitter.ALL_FACES);
    }

    //region Centre / collars
    /** The centre piece: the detector's band, or a housing with its connector collars. */
    public static void centre(
        AttachmentType<?> type, QuadEmitter e, int state, Function<ResourceLocation, TextureAtlasSprite> atlas,
        int mask, int collarMask
    ) {
        if (type.id().getPath().equals("detector")) {
            // The band is turned to lie along the centre's axis.
            e.rotateTo(switch (PipeShapes.centreAxis(mask)) {
                case X -> Direction.EAST;
                case Y -> Direction.UP;
                case Z -> Direction.NORTH;
            });
            detectorBand(e, atlas.apply(texture("detector")), state == 1);
            // Detectors return before the housing, so they get no collars whatever collarMask
            // holds.
            return;
        }

        // The housing is unrotated; each collar is rotated to its side in turn.
        e.noRotation();
        // Every attachment but the distributor uses the tier-0 filter texture here, regardless of
        // tier.
        String name = type.id().getPath().equals("distributor") ? "distributor" : "filter_0";
        TextureAtlasSprite sprite = atlas.apply(texture(name));
        housing(e, sprite);

        for (Direction side : Direction.values()) {
            // Bit n of collarMask is the side with ordinal n. For example, 0b000100 puts a collar
            // on NORTH only.
            if ((collarMask & (1 << side.ordinal())) != 0) {
                e.rotateTo(side);
                collar(e, sprite);
            }
        }
        // Reset so later emits are not left rotated to the last collar's side.
        e.noRotation();
    }

    /** Maps a coordinate in the source range onto the target range. */
    private static float remap(float v, float a0, float a1, float b0, float b1) {
        // a1 must differ from a0. E.g. remap(8, 3.5, 12.5, 4, 12) = 8 and remap(3.5, 3.5, 12.5, 4,
        // 12) = 4.
        return b0 + (v - a0) * (b1 - b0) / (a1 - a0);
    }

    /**
     * A band around the centre, emissive while active. Its faces are remapped onto the
     * standard box UVs, with the depth stretched over the tile's 4 px.
     */
    private static void detectorBand(QuadEmitter e, TextureAtlasSprite sprite, boolean active) {
        int row = active ? 0 : 1;
        QuadEmitter.Uv strips = boxUv(row);
        float z0 = 6, z1 = 10;
        // The 9-px band outline is remapped onto the 8-px box range so that one box tile covers
        // it.
        float o0 = 3.5f, o1 = 12.5f;

        QuadEmitter.Uv uv = (face, x, y, z) -> {
            float bx = remap(x, o0, o1, BOX_MIN, BOX_MAX);
            float by = remap(y, o0, o1, BOX_MIN, BOX_MAX);
            return switch (face) {
                // Depth z 6..10 becomes 0..4, the z range boxUv expects.
                case UP, DOWN, EAST, WEST -> strips.uv(face, bx, by, (z - z0) * 4 / (z1 - z0));
                case NORTH -> strips.uv(Direction.NORTH, bx, by, 0);
                case SOUTH -> strips.uv(Direction.NORTH, 16 - bx, by, 0); // mirrored, as seen from behind
            };
        };
        e.emissive(active);
        e.box(o0, o0, z0, o1, o1, z1, sprite, uv, QuadEmitter.ALL_FACES, -1, true);
        e.emissive(false);
    }

    /** A 3..13 cube around the centre, sampled from the sprite's 8..12 x 0..4 region. */
    private static void housing(QuadEmitter e, TextureAtlasSprite sprite) {
        float h0 = 3, h1 = 13;
        QuadEmitter.Uv uv = (face, x, y, z) -> {
            float[] base = QuadEmitter.DEFAULT.uv(face, x, y, z);
            // Squeezes the 3..13 span into a 4x4 px region. For example, a default UV of (8, 8)
            // becomes (10, 2).
            return new float[]{ remap(base[0], h0, h1, 8, 12), remap(base[1], h0, h1, 0, 4) };
        };
        e.box(h0, h0, h0, h1, h1, h1, sprite, uv, QuadEmitter.ALL_FACES, -1, false);
    }

    /** A 2-deep collar ending at z=3, without its south face. */
    private static void collar(QuadEmitter e, TextureAtlasSprite sprite) {
        // The collar spans z 1..3. Depth scales by 2, so z=2 maps to 2 and z=3 to 4.
        float z1 = BOX_DEPTH - 1, z0 = z1 - 2;
        QuadEmitter.Uv strips = boxUv(0);
        // Depth stretched over the tile's 4 px.
        QuadEmitter.Uv uv = (face, x, y, z) -> strips.uv(face, x, y, (z - z0) * 4 / (z1 - z0));
        // The south face would lie on the housing's face at z=3, where it would be hidden, so it
        // is left out.
        e.box(
            BOX_MIN, BOX_MIN, z0, BOX_MAX, BOX_MAX, z1, sprite, uv,
            QuadEmitter.ALL_FACES & ~QuadEmitter.mask(Direction.SOUTH), -1, true
        );
    }
    //endregion

    //region Attachment bakes
    private static void detector(Context c) {
        boolean active = c.state() == 1;
        c.e().emissive(active);
        box(c.e(), c.sprite("detector"), active ? 0 : 1);
        c.e().emissive(false);
    }

    private static void oneWayGuard(Context c) {
        box(c.e(), c.sprite("one_way_guard"), c.state() == 1 ? 0 : 1);
    }

    /** A box with a 1-deep lip around its base. */
    private static void vacuum(Context c) {
        QuadEmitter e = c.e();
        int row = c.state() == 1 ? 0 : 1;
        TextureAtlasSprite sprite = c.tiered("vacuum");
        box(e, sprite, row);
        float u = 0.75f, v = row * 8 + 5.75f, l0 = 3, l1 = 13, depth = 4 - 3;
        // The lip is 1 px deep and frames the 4..12 box out to 3..13. The bottom and top strips
        // span the full width and cover the corners, and the side strips fill 4..12 between them.
        stud(e, sprite, u, v, l0, l0, 0, l1, 4, depth);
        stud(e, sprite, u, v, l0, 12, 0, l1, l1, depth);
        stud(e, sprite, u, v, l0, 4, 0, 4, 12, depth);
        stud(e, sprite, u, v, 12, 4, 0, l1, 12, depth);
    }

    //endregion
}
