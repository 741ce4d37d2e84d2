// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera: where the view is, set by the host.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }

    // Host-only: moves the view.
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
