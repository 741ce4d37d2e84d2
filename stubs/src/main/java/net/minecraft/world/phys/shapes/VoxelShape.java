// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape: a plain list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    // Drops boxes that lie wholly inside another box of the shape; the covered space is unchanged.
    public VoxelShape optimize() {
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB box = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                AABB other = boxes.get(j);
                boolean inside = other.minX <= box.minX && other.minY <= box.minY && other.minZ <= box.minZ
                        && other.maxX >= box.maxX && other.maxY >= box.maxY && other.maxZ >= box.maxZ;
                // Of two equal boxes only the first is kept.
                covered = i != j && inside && (!box.equals(other) || j < i);
            }
            if (!covered) {
                kept.add(box);
            }
        }
        return new VoxelShape(kept);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
