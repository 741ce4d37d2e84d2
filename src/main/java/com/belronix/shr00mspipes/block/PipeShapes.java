package com.belronix.shr00mspipes.block;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The pipe's collision and outline shape, built in segments: a central node with square tube segments out
 * of it toward each connected side, caps where a side meets a block, boxes for face attachments and an
 * optional centre piece. The resolved shape is cached per connection/attachment/centre configuration, so
 * steady state is a map hit.
 */
public final class PipeShapes {

    // Geometry, in model pixels (1/16).
    public static final float DUCT_MIN = 5, DUCT_MAX = 11;
    /** Endcap ring: fits over the duct a pixel per side. */
    public static final float CAP_MIN = 4, CAP_MAX = 12, CAP_DEPTH = 4;
    /**
     * Attachment boxes use the same footprint as the endcap ring: 4..12 across and 4 deep.
     */
    public static final float ATTACHMENT_MIN = 4, ATTACHMENT_MAX = 12, ATTACHMENT_DEPTH = 4;
    /** Detector centre band: 6..10 along its axis, 3.5..12.5 across it. */
    public static final float BAND_MIN = 6, BAND_MAX = 10, BAND_OUTER_MIN = 3.5f, BAND_OUTER_MAX = 12.5f;
    /** Central housing for the machine centres the bands cannot represent: a real cube. */
    public static final float HOUSING_MIN = 3, HOUSING_MAX = 13;

    /**
     * The node is the 5..11 cube, and each arm stops at pixel 5 inward from its face, so arm and
     * node meet exactly and do not overlap.
     */
    private static final AABB NODE = box(DUCT_MIN, DUCT_MIN, DUCT_MIN, DUCT_MAX, DUCT_MAX, DUCT_MAX);
    private static final AABB[] ARMS = new AABB[6];
    private static final AABB[] FLANGES = new AABB[6];
    private static final AABB[] ATTACHMENTS = new AABB[6];
    /**
     * Keyed by the packed configuration from shape(). There are at most 8^6 side states times 3
     * centre looks, so the cache is bounded.
     */
    private static final ConcurrentHashMap<Integer, VoxelShape> CACHE = new ConcurrentHashMap<>();

    static {
        for (Direction d : Direction.values()) {
            // Runs from the face to DUCT_MIN. For DOWN that is y 0..5 px, ending where the node
            // begins.
            ARMS[d.ordinal()] = faceBox(d, DUCT_MIN, DUCT_MAX, 0, DUCT_MIN);
            FLANGES[d.ordinal()] = faceBox(d, CAP_MIN, CAP_MAX, 0, CAP_DEPTH);
            ATTACHMENTS[d.ordinal()] = faceBox(d, ATTACHMENT_MIN, ATTACHMENT_MAX, 0, ATTACHMENT_DEPTH);
        }
    }

    private PipeShapes() {
    }

    private static AABB box(float x1, float y1, float z1, float x2, float y2, float z2) {
        // Converts model pixels to block units, e.g. 5 px -> 0.3125.
        return new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** A box reaching from [d0,d1] inward from a face, spanning [min,max] across it. */
    public static AABB faceBox(Direction d, float min, float max, float d0, float d1) {
        return switch (d) {
            case DOWN -> box(min, d0, min, max, d1, max);
            // Depths are measured inward from the face, so for the positive faces they are
            // mirrored. An UP arm (0..5) becomes y 11..16.
            case UP -> box(min, 16 - d1, min, max, 16 - d0, max);
            case NORTH -> box(min, min, d0, max, max, d1);
            case SOUTH -> box(min, min, 16 - d1, max, max, 16 - d0);
            case WEST -> box(d0, min, min, d1, max, max);
            case EAST -> box(16 - d1, min, min, 16 - d0, max, max);
        };
    }

    /** The cached shape for the pipe's current connections and attachments. */
    public static VoxelShape shape(PipeBlockEntity pipe) {
        // Key layout: three bits per side at bits d*3..d*3+2 for sides 0..17, then the centre look
        // at bits 18..19. The connection ordinal must fit in two bits, or it would collide with
        // the attachment flag (value 4).
        int key = 0;
        for (Direction d : Direction.values()) {
            // Low bits: the connection ordinal; bit 4: a face attachment.
            int bits = pipe.getConnection(d).ordinal() | (pipe.getAttachment(d) != null ? 4 : 0);
            // Multiplication binds tighter than the shift. EAST (ordinal 5) fills bits 15..17.
            key |= bits << d.ordinal() * 3;
        }
        // Two bits of centre state: none / detector band / machine centre.
        key |= centreLook(pipe) << 18;
        // build runs once per distinct key. Later calls with the same configuration return the
        // stored shape.
        return CACHE.computeIfAbsent(key, PipeShapes::build);
    }

    /** 0 none / 1 detector (in-line bands) / 2 machine (central housing). */
    public static int centreLook(PipeBlockEntity pipe) {
        PipeAttachment a = pipe.getCentre();
        if (a == null) return CENTRE_NONE;
        return a instanceof DetectorAttachment
                ? CENTRE_BAND : CENTRE_CUBE_LOOK;
    }

    /**
     * The in-line axis a pipe's spine runs along: the first of Y, Z, X with both sides present, otherwise
     * the axis of the first present side, otherwise Z.
     */
    public static Direction.Axis centreAxis(int mask) {
        // The axes are tried in the order Y, Z, X. A pipe with both DOWN and UP plus NORTH
        // therefore gets Y.
        for (Direction.Axis a : new Direction.Axis[]{Direction.Axis.Y, Direction.Axis.Z, Direction.Axis.X}) {
            Direction neg = Direction.fromAxisAndDirection(a, Direction.AxisDirection.NEGATIVE);
            if ((mask & 1 << neg.ordinal()) != 0 && (mask & 1 << neg.getOpposite().ordinal()) != 0) return a;
        }
        // The fallback uses Direction order, DOWN first. An empty mask lands on Z.
        for (Direction d : Direction.values()) if ((mask & 1 << d.ordinal()) != 0) return d.getAxis();
        return Direction.Axis.Z;
    }

    /**
     * The housing cube (3..13) is larger than the cap ring (4..12).
     */
    private static final AABB CENTRE_CUBE = box(HOUSING_MIN, HOUSING_MIN, HOUSING_MIN, HOUSING_MAX, HOUSING_MAX, HOUSING_MAX);
    /** The detector band per axis. */
    private static final AABB[] CENTRE_BANDS = {
            box(BAND_MIN, BAND_OUTER_MIN, BAND_OUTER_MIN, BAND_MAX, BAND_OUTER_MAX, BAND_OUTER_MAX),  // X
            box(BAND_OUTER_MIN, BAND_MIN, BAND_OUTER_MIN, BAND_OUTER_MAX, BAND_MAX, BAND_OUTER_MAX),  // Y
            box(BAND_OUTER_MIN, BAND_OUTER_MIN, BAND_MIN, BAND_OUTER_MAX, BAND_OUTER_MAX, BAND_MAX)   // Z
    };

    public static final int CENTRE_NONE = 0, CENTRE_BAND = 1, CENTRE_CUBE_LOOK = 2;

    /**
     * The in-line centre's footprint, used by both the shape and hit resolution; null = no in-line centre.
     */
    @Nullable
    public static AABB centreBox(int centreLook, int sideMask) {
        // CENTRE_NONE and any unknown value give null, meaning no centre box.
        return switch (centreLook) {
            case CENTRE_BAND -> CENTRE_BANDS[centreAxis(sideMask).ordinal()];
            case CENTRE_CUBE_LOOK -> CENTRE_CUBE;
            default -> null;
        };
    }

    /** The sides with a connection or a face attachment. */
    private static int sideMask(PipeBlockEntity pipe) {
        int mask = 0;
        for (Direction d : Direction.values()) {
            if (pipe.getConnection(d).connected() || pipe.getAttachment(d) != null) mask |= 1 << d.ordinal();
        }
        return mask;
    }

    /** The node core alone. */
    public static VoxelShape nodeShape() {
        // A new shape is built on each call; it is not taken from the cache.
        return Shapes.create(NODE);
    }

    private static VoxelShape build(int key) {
        // Starts from the node, so a pipe with nothing connected still has its core.
        VoxelShape shape = Shapes.create(NODE);
        int mask = 0;
        for (Direction d : Direction.values()) {
            int bits = key >> d.ordinal() * 3 & 0b111;
            if (bits != 0) mask |= 1 << d.ordinal();
            // An arm for any connection, plus a cap where it meets a block.
            PipeBlockEntity.Connection c = PipeBlockEntity.Connection.values()[bits & 0b11];
            if (c.connected()) shape = Shapes.or(shape, Shapes.create(ARMS[d.ordinal()]));
            // Only a BLOCK connection gets the endcap.
            if (c == PipeBlockEntity.Connection.BLOCK) shape = Shapes.or(shape, Shapes.create(FLANGES[d.ordinal()]));
            if ((bits & 4) != 0) shape = Shapes.or(shape, Shapes.create(ATTACHMENTS[d.ordinal()]));
        }
        // The shift happens before the mask, which reads bits 18..19.
        AABB centre = centreBox(key >> 18 & 0b11, mask);
        if (centre != null) shape = Shapes.or(shape, Shapes.create(centre));
        // Merges the combined boxes into a compact shape for collision queries.
        return shape.optimize();
    }

    // ---- What is under a point: attachments first, then the centre, then the arms, else the node. ----

    public enum Part {NODE, ARM, ATTACHMENT, CENTRE}

    /** The side is null for the centre. */
    public record Hit(Part part, @Nullable Direction side) {
    }

    public static Hit resolve(PipeBlockEntity pipe, BlockPos pos, BlockHitResult hitResult) {
        // The hit point is taken relative to the block corner, so it lies in 0..1 per axis like
        // the boxes.
        Vec3 local = hitResult.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        for (Direction d : Direction.values()) {
            // Attachments are tested first because their boxes overlap the arm and cap at that
            // face. The 0.01 inflation (about 0.16 px) catches hit points that sit on a box's
            // surface.
            if (pipe.getAttachment(d) != null && ATTACHMENTS[d.ordinal()].inflate(0.01).contains(local)) {
                return new Hit(Part.ATTACHMENT, d);
            }
        }
        // The centre is tested before the arms because the 3..13 housing overlaps each arm's 3..5
        // px span.
        AABB centre = centreBox(centreLook(pipe), sideMask(pipe));
        if (centre != null && centre.inflate(0.01).contains(local)) {
            return new Hit(Part.CENTRE, null);
        }
        for (Direction d : Direction.values()) {
            if (pipe.getConnection(d).connected()
                    && (ARMS[d.ordinal()].inflate(0.01).contains(local)
                    || FLANGES[d.ordinal()].inflate(0.01).contains(local))) {
                return new Hit(Part.ARM, d);
            }
        }
        // Otherwise the node, with the face the ray hit.
        return new Hit(Part.NODE, hitResult.getDirection());
    }
}
