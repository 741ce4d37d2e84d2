/*
 * Registers the vacuum_wind particle type through a deferred register for the particle registry.
 */
package com.belronix.shr00mspipes.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "shr00mspipes");

    /**
     * False leaves the particle subject to the client's particle setting instead of always showing
     * it.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VACUUM_WIND =
            PARTICLES.register("vacuum_wind", () -> new SimpleParticleType(false));

    private ModParticles() {}
}
