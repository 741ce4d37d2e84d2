// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleRenderType: the named particle draw groups the mod picks from.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Named("PARTICLE_SHEET_TRANSLUCENT");

    // Host-only: a render type known by its name.
    record Named(String name) implements ParticleRenderType {
        @Override
        public String toString() {
            return name;
        }
    }
}
