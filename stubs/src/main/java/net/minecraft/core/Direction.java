// Stand-in for Minecraft 1.21.1's net.minecraft.core.Direction: only the members this mod calls.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import java.util.List;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import org.jetbrains.annotations.Nullable;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(Direction::from3DDataValue, Direction::get3DDataValue);

    private final int data3d;
    private final int oppositeIndex;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, String name, AxisDirection axisDirection, Axis axis,
              int dx, int dy, int dz) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(dx, dy, dz);
    }

    public int get3DDataValue() {
        return data3d;
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    public Axis getAxis() {
        return axis;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public static Direction from3DDataValue(int value) {
        Direction[] all = values();
        return all[Math.abs(value % all.length)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
        for (Direction d : values()) {
            if (d.axis == axis && d.axisDirection == axisDirection) return d;
        }
        throw new IllegalArgumentException("No direction for " + axis + " " + axisDirection);
    }

    @Nullable
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction d : values()) {
            if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz) return d;
        }
        return null;
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        if (name == null) return null;
        for (Direction d : values()) {
            if (d.name.equals(name)) return d;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements StringRepresentable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE,
        NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
