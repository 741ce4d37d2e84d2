package com.belronix.shr00mspipes.client.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

import org.jetbrains.annotations.Nullable;

/**
 * Builds quads through {@link QuadBakingVertexConsumer}. Geometry is given in pixels (0..16) in a
 * canonical NORTH-facing frame, which {@link #rotateTo} turns to the wanted side.
 */
public final class QuadEmitter {

    /** Maps a face corner (face, x, y, z in 0..16) to its uv in pixels before normalisation. */
    @FunctionalInterface
    public interface Uv {
        /**
         * The result is {u, v}, both in pixels.
         */
        float[] uv(Direction face, float x, float y, float z);
    }

    /** Projects each face onto its own plane. */
    public static final Uv DEFAULT = (face, x, y, z) -> switch (face) {
        case DOWN -> new float[]{x, 16 - z};
        case UP -> new float[]{x, z};
        // v counts down from the top, hence 16 - y. u is mirrored on NORTH so the texture reads
        // the same way seen from outside.
        case NORTH -> new float[]{16 - x, 16 - y};
        case SOUTH -> new float[]{x, 16 - y};
        case WEST -> new float[]{z, 16 - y};
        case EAST -> new float[]{16 - z, 16 - y};
    };

    public static final Uv ALONG_Z = alongZ(0.0F);

    /**
     * This covers all six Direction bits.
     */
    public static final int ALL_FACES = 0b111111;

    /**
     * On the side faces u runs backwards along z, shifted by {@code offset}; the end faces use
     * {@link #DEFAULT}.
     */
    public static Uv alongZ(float offset) {
        return (face, x, y, z) -> switch (face) {
            // Example: with offset 2, z = 4 gives u = 10.
            case UP, DOWN -> new float[]{16 - z - offset, x};
            case WEST, EAST -> new float[]{16 - z - offset, 16 - y};
            default -> DEFAULT.uv(face, x, y, z);
        };
    }

    /**
     * On the side faces u runs forwards along z, shifted by {@code offset}; the end faces use
     * {@link #DEFAULT}.
     */
    public static Uv depthU(float offset) {
        return (face, x, y, z) -> switch (face) {
            // Example: with offset 2, z = 4 gives u = 6.
            case UP, DOWN -> new float[]{z + offset, x};
            case WEST, EAST -> new float[]{z + offset, 16 - y};
            default -> DEFAULT.uv(face, x, y, z);
        };
    }

    /** On the side faces u runs along z, equal to {@code u0} at {@code z0}; the end faces use {@link #DEFAULT}. */
    public static Uv band(float u0, float z0) {
        return (face, x, y, z) -> switch (face) {
            // Example: band(3, 5) at z = 8 gives u = 6.
            case UP, DOWN -> new float[]{u0 + (z - z0), x};
            case WEST, EAST -> new float[]{u0 + (z - z0), 16 - y};
            default -> DEFAULT.uv(face, x, y, z);
        };
    }

    /** Wraps {@link #DEFAULT} so coordinates in [min,max] map to texture positions in [t0,t1]. */
    public static Uv stretched(float min, float max, float t0, float t1) {
        // min must differ from max, or k becomes infinite or NaN. Example: stretched(4, 12, 0, 16)
        // has k = 2, so x = 6 maps to 4. All three axes share the same k.
        float k = (t1 - t0) / (max - min);
        return (face, x, y, z) -> DEFAULT.uv(face, t0 + (x - min) * k, t0 + (y - min) * k, t0 + (z - min) * k);
    }

    /**
     * END_FACES is 0b001100 = 12 and SIDE_FACES is 0b110011 = 51.
     */
    public static final int END_FACES = mask(Direction.NORTH, Direction.SOUTH);
    public static final int SIDE_FACES = mask(Direction.DOWN, Direction.UP, Direction.WEST, Direction.EAST);

    private final List<BakedQuad> out;
    /**
     * This baker is reused for every quad, so one emitter must not be used from two threads at
     * once.
     */
    private final QuadBakingVertexConsumer baker = new QuadBakingVertexConsumer();
    private Direction rotation = Direction.NORTH;
    private boolean emissive;

    public QuadEmitter(List<BakedQuad> out) {
        this.out = out;
    }

    /** Bit mask of the given faces. */
    public static int mask(Direction... faces) {
        int mask = 0;
        for (var face : faces) {
            mask |= 1 << face.ordinal();
        }
        return mask;
    }

    /** Makes subsequent geometry appear on {@code side}, which is NORTH by default. */
    public QuadEmitter rotateTo(Direction side) {
        this.rotation = side;
        return this;
    }

    public QuadEmitter noRotation() {
        this.rotation = Direction.NORTH;
        return this;
    }

    /** Emissive quads are unshaded, skip ambient occlusion and use full brightness. */
    public QuadEmitter emissive(boolean emissive) {
        this.emissive = emissive;
        return this;
    }

    /**
     * @param inside also emit an inward-facing copy of each face.
     */
    public void box(float x0, float y0, float z0, float x1, float y1, float z1,
                    TextureAtlasSprite sprite, Uv uv, int faces, int tint, boolean inside) {
        for (var face : Direction.values()) {
            if ((faces & (1 << face.ordinal())) == 0) {
                continue;
            }

            // Generate UVs by face rather than by corner index, so the mapping survives any winding.
            float[][] corners = corners(face, x0, y0, z0, x1, y1, z1);
            emit(face, corners, sprite, uv, tint, false);
            if (inside) {
                emit(face, corners, sprite, uv, tint, true);
            }
        }
    }

    public void box(float x0, float y0, float z0, float x1, float y1, float z1,
                    TextureAtlasSprite sprite, Uv uv, int faces) {
        box(x0, y0, z0, x1, y1, z1, sprite, uv, faces, -1, false);
    }

    private void emit(Direction face, float[][] corners, TextureAtlasSprite sprite, Uv uvFn, int tint, boolean reversed) {
        Direction direction = rotate(reversed ? face.getOpposite() : face);
        baker.setSprite(sprite);
        baker.setDirection(direction);
        baker.setTintIndex(tint);
        baker.setShade(!emissive);
        baker.setHasAmbientOcclusion(!emissive);

        // Full brightness for emissive quads; otherwise the world's lighting applies.
        int light = emissive ? 240 : 0;

        float nx = direction.getStepX();
        float ny = direction.getStepY();
        float nz = direction.getStepZ();
        for (int i = 0; i < 4; i++) {
            // Walking the corners 3 to 0 flips the winding to match the reversed direction.
            float[] corner = corners[reversed ? 3 - i : i];
            // UVs use the unrotated corner and face, so a texture maps the same way on every side.
            float[] uv = uvFn.uv(face, corner[0], corner[1], corner[2]);

            float[] point = rotatePoint(corner[0], corner[1], corner[2]);

            // Dividing by 16 turns pixels into block units.
            baker.addVertex(point[0] / 16f, point[1] / 16f, point[2] / 16f)
                    .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                    .setUv(sprite.getU(clamp(uv[0]) / 16f), sprite.getV(clamp(uv[1]) / 16f))
                    .setUv2(light, light)
                    .setNormal(nx, ny, nz);
        }
        out.add(baker.bakeQuad());
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(16f, v));
    }

    /** The four corners of one face of the box, in the winding order used for outward quads. */
    private static float[][] corners(Direction face, float x0, float y0, float z0, float x1, float y1, float z1) {
        return switch (face) {
            case DOWN -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
    }

    /** Turns a point from the canonical NORTH frame to the current rotation, within the 0..16 block. */
    private float[] rotatePoint(float x, float y, float z) {
        // Example: for EAST, the north-face centre (8, 8, 0) becomes (16, 8, 8), the east-face
        // centre.
        return switch (rotation) {
            case NORTH -> new float[]{x, y, z};
            case SOUTH -> new float[]{16 - x, y, 16 - z};
            case EAST -> new float[]{16 - z, y, x};
            case WEST -> new float[]{z, y, 16 - x};
            case UP -> new float[]{x, 16 - z, y};
            case DOWN -> new float[]{x, z, 16 - y};
        };
    }

    /**
     * This must turn normals exactly as rotatePoint turns positions. Example: for EAST, NORTH (0,
     * 0, -1) becomes (1, 0, 0), which is EAST.
     */
    private Direction rotate(Direction d) {
        float[] n = switch (rotation) {
            case NORTH -> new float[]{d.getStepX(), d.getStepY(), d.getStepZ()};
            case SOUTH -> new float[]{-d.getStepX(), d.getStepY(), -d.getStepZ()};
            case EAST -> new float[]{-d.getStepZ(), d.getStepY(), d.getStepX()};
            case WEST -> new float[]{d.getStepZ(), d.getStepY(), -d.getStepX()};
            case UP -> new float[]{d.getStepX(), -d.getStepZ(), d.getStepY()};
            case DOWN -> new float[]{d.getStepX(), d.getStepZ(), -d.getStepY()};
        };

        // Falls back to the unrotated direction if the rotated vector matches none.
        @Nullable Direction direction = Direction.fromDelta((int) n[0], (int) n[1], (int) n[2]);
        return direction == null ? d : direction;
    }
}
