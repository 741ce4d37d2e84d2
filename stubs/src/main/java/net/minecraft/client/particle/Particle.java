// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.Particle: position, motion, colour and age of one client particle.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // A default life of one to two seconds; subclasses usually set their own.
        this.lifetime = 20 + random.nextInt(20);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    // The stand-in has no collision: the particle moves by the full amount whether or not hasPhysics is set.
    public void move(double dx, double dy, double dz) {
        setPos(x + dx, y + dy, z + dz);
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    // The stand-in world has no light engine, so every particle is fully lit unless it says otherwise.
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
