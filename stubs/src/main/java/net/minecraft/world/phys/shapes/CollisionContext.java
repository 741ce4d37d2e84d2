// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.CollisionContext: only the members this mod and the host call.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
