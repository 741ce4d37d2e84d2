package com.belronix.shr00mspipes.client.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * The pipe's trunk tubes. Each face's tile encodes which of its edges have an open arm; a face
 * with two open opposite arms folds into one through-strip, otherwise each arm gets its own
 * strip.
 */
public final class DuctTubes {
    /** The four sides perpendicular to each side. */
    private static final int[][] ORTHOGONAL = {
        { 2, 3, 4, 5 }, { 2, 3, 4, 5 },
        { 0, 1, 4, 5 }, { 0, 1, 4, 5 },
        { 0, 1, 2, 3 }, { 0, 1, 2, 3 }
    };

    /**
     * Sides are Direction ordinals (DOWN, UP, NORTH, SOUTH, WEST, EAST), so a side's opposite is
     * side ^ 1.
     */
    private static final Direction[] SIDES = Direction.values();
    private static final QuadEmitter.Uv[] TILES = new QuadEmitter.Uv[16];
    /** The tile bit an open arm sets, per face and arm: 1/2 top/bottom edge, 4/8 left/right edge. */
    private static final int[][] OPEN = new int[6][6];

    static {
        // Each tile is one cell of a 4x4 grid in the sprite, chosen by the open-edge bits.
        for (int m = 0; m < 16; m++) {
            // The cell origin is in 16-px units and then divided by 4. For example, m = 6 gives u
            // 8..12 and v 4..8.
            float du = (m & 3) * 16, dv = (m >> 2) * 16;
            TILES[m] = (face, x, y, z) -> {
                float[] base = QuadEmitter.DEFAULT.uv(face, x, y, z);
                return new float[]{ (base[0] + du) / 4, (base[1] + dv) / 4 };
            };
        }
        for (int side = 0; side < 6; side++) {
            for (int arm : ORTHOGONAL[side]) {
                Direction d = SIDES[arm];
                // Probes a point 6 px from the centre toward the arm and reads where this face's
                // UV puts it.
                float[] uv = QuadEmitter.DEFAULT.uv(
                    SIDES[side], 8 + 6 * d.getStepX(), 8 + 6 * d.getStepY(), 8 + 6 * d.getStepZ()
                );
                // The probe sits at 2 or 14 on one UV axis, so the thresholds at 5 and 11 pick
                // which edge the arm meets.
                OPEN[side][arm] = uv[1] < 5 ? 1 : uv[1] > 11 ? 2 : uv[0] < 5 ? 4 : 8;
            }
        }
    }

    private DuctTubes() {}

    /**
     * Emits the trunks for {@code mask} at half-width {@code w}. In opaque mode through-runs
     * stitch as single quads; otherwise a connected side emits only its arm strips.
     */
    public static void emit(QuadEmitter e, TextureAtlasSprite sprite, float w, int mask,
                            boolean opaque, boolean inside, int tint) {
        e.noRotation();
        float lo = 8 - w, hi = 8 + w;

        for (int side = 0; side < 6; side++) {
            // Open edges of this face's tile.
            int open = 0;
            for (int arm : ORTHOGONAL[side]) {
                if (has(mask, arm)) {
                    open |= OPEN[side][arm];
                }
            }
            QuadEmitter.Uv uv = TILES[open];

            // When not opaque and this side is connected, each arm stops at the centre's edge and
            // the centre square on this face is not drawn.
            if (!opaque && has(mask, side)) {
                for (int arm : ORTHOGONAL[side]) {
                    if (has(mask, arm)) {
                        face(e, sprite, uv, arm(arm, lo, hi, false), side, inside, tint);
                    }
                }
                continue;
            }

            // Pair the first open couple, so each face gets at most one through-strip.
            int single = -1, pair = -1;
            // pair is always the first-listed, even arm of a couple, so pair ^ 1 is its partner.
            // Without a couple, single is the last connected arm.
            for (int arm : ORTHOGONAL[side]) {
                if (has(mask, arm)) {
                    single = arm;
                    if (has(mask, arm ^ 1)) {
                        pair = arm;
                        break;
                    }
                }
            }

            if (pair != -1) { // straight tube: one full-length strip across
                for (int arm : ORTHOGONAL[side]) {
                    if (arm == pair) {
                        face(e, sprite, uv, fullLength(arm, lo, hi), side, inside, tint);
                    } else if (arm != (pair ^ 1) && has(mask, arm)) {
                        face(e, sprite, uv, arm(arm, lo, hi, false), side, inside, tint);
                    }
                }
            } else if (single != -1) { // one arm carried through the centre, the rest as stubs
                for (int arm : ORTHOGONAL[side]) {
                    if (arm == single) {
                        // With w = 2, a single DOWN arm spans y 0..10, so it also covers the
                        // centre square.
                        face(e, sprite, uv, arm(arm, lo, hi, true), side, inside, tint);
                    } else if (has(mask, arm)) {
                        face(e, sprite, uv, arm(arm, lo, hi, false), side, inside, tint);
                    }
                }
            } else if (!has(mask, side)) { // no arms: the centre cube's face
                face(e, sprite, uv, new float[]{ lo, lo, lo, hi, hi, hi }, side, inside, tint);
            }
        }
    }

    /** The inward-facing end faces of each connected arm. */
    public static void ends(QuadEmitter e, TextureAtlasSprite sprite, float w, int mask) {
        e.noRotation();
        float lo = 8 - w, hi = 8 + w;

        for (int side = 0; side < 6; side++) {
            if (has(mask, side)) {
                // Draws only the arm box's outer face at the block boundary, using the tile with
                // no open edges.
                face(e, sprite, TILES[0], arm(side, lo, hi, false), side, true, -1);
            }
        }
    }

    /** One arm's end face, moved to {@code inset} from the block face. */
    public static void boundaryEnd(QuadEmitter e, TextureAtlasSprite sprite, float w, int side,
                                   float inset, boolean inside) {
        e.noRotation();
        float[] bounds = arm(side, 8 - w, 8 + w, false);
        switch (SIDES[side]) {
            // For example, DOWN with inset 1 moves the end from y=0 to y=1.
            case DOWN -> bounds[1] = inset;
            case UP -> bounds[4] = 16 - inset;
            case NORTH -> bounds[2] = inset;
            case SOUTH -> bounds[5] = 16 - inset;
            case WEST -> bounds[0] = inset;
            case EAST -> bounds[3] = 16 - inset;
        }
        face(e, sprite, TILES[0], bounds, side, inside, -1);
    }

    private static boolean has(int mask, int side) {
        return (mask & (1 << side)) != 0;
    }

    private static void face(
        QuadEmitter e, TextureAtlasSprite sprite, QuadEmitter.Uv uv, float[] bounds, int side,
        boolean inside, int tint
    ) {
        // The mask 1 << side emits only the face pointing toward side; the other faces of these
        // bounds come from other sides' passes.
        e.box(
            bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5],
            sprite, uv, 1 << side, tint, inside
        );
    }

    /** side's arm bounds, lo..hi on the tangent axes, from the side face to the centre (or through it). */
    private static float[] arm(int side, float lo, float hi, boolean throughCentre) {
        // throughCentre runs the arm to the centre's far edge. With lo 6 and hi 10, a DOWN arm
        // spans y 0..6, or 0..10 through the centre.
        float inner = throughCentre ? hi : lo, outer = throughCentre ? lo : hi;

        return switch (SIDES[side]) {
            case DOWN -> new float[]{ lo, 0, lo, hi, inner, hi };
            case UP -> new float[]{ lo, outer, lo, hi, 16, hi };
            case NORTH -> new float[]{ lo, lo, 0, hi, hi, inner };
            case SOUTH -> new float[]{ lo, lo, outer, hi, hi, 16 };
            case WEST -> new float[]{ 0, lo, lo, inner, hi, hi };
            case EAST -> new float[]{ outer, lo, lo, 16, hi, hi };
        };
    }

    /** side's full-length through-strip bounds along its axis, for a straight tube. */
    private static float[] fullLength(int side, float lo, float hi) {
        return switch (SIDES[side].getAxis()) {
            case Y -> new float[]{ lo, 0, lo, hi, 16, hi };
            case Z -> new float[]{ lo, lo, 0, hi, hi, 16 };
            case X -> new float[]{ 0, lo, lo, 16, hi, hi };
        };
    }
}
