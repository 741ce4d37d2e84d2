// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: position, motion and removal of something in a level (no physics beyond moving by its motion).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private boolean removed;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getY() {
        return position.y;
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(position.x), Mth.floor(position.y), Mth.floor(position.z));
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    // The horizontal direction the entity faces: yaw 0 looks south, 90 west, 180 north, 270 east.
    public Direction getDirection() {
        return switch (Mth.floor(yRot / 90.0 + 0.5) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        this.removed = true;
    }

    // One game tick: the stand-in only moves the entity by its motion (no gravity, no collision).
    public void tick() {
        if (deltaMovement.lengthSqr() > 0) {
            position = position.add(deltaMovement);
            deltaMovement = deltaMovement.scale(0.98);
        }
    }
}
