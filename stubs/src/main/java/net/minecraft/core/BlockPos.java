// Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos: only the members this mod calls.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.network.codec.StreamCodec;

public class BlockPos extends Vec3i {
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()),
            buf -> BlockPos.of(buf.readLong()));

    // Packed layout: 26 bits x, 26 bits z, 12 bits y.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        long lx = x & ((1L << XZ_BITS) - 1);
        long lz = z & ((1L << XZ_BITS) - 1);
        long ly = y & ((1L << Y_BITS) - 1);
        return (lx << (XZ_BITS + Y_BITS)) | (lz << Y_BITS) | ly;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(getX() + direction.getStepX(), getY() + direction.getStepY(), getZ() + direction.getStepZ());
    }

    public BlockPos immutable() {
        return this;
    }

    // Nearest match first (by Manhattan distance) within the box of the given half-sizes.
    public static Optional<BlockPos> findClosestMatch(BlockPos center, int horizontal, int vertical,
                                                      Predicate<BlockPos> predicate) {
        List<BlockPos> candidates = new ArrayList<>();
        for (int dy = -vertical; dy <= vertical; dy++) {
            for (int dx = -horizontal; dx <= horizontal; dx++) {
                for (int dz = -horizontal; dz <= horizontal; dz++) {
                    candidates.add(center.offset(dx, dy, dz));
                }
            }
        }
        candidates.sort(Comparator.comparingInt(center::distManhattan));
        for (BlockPos pos : candidates) {
            if (predicate.test(pos)) return Optional.of(pos);
        }
        return Optional.empty();
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(double x, double y, double z) {
            return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return super.offset(dx, dy, dz).immutable();
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
