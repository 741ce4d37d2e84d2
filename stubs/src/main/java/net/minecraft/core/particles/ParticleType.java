// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType: only the members this mod calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    // The stand-in has no particle limiter, so the flag is not kept.
    protected ParticleType(boolean overrideLimiter) {
    }
}
