/*
 * Builds the client config spec once in the static initializer, with options in rendering, vfx and
 * jade sections, and exposes each option through a static getter. Each getter returns the spec
 * default until the config has loaded, so rendering code can call them at any point. particles
 * turns a base particle count into a scaled one through the density option.
 */
package com.belronix.shr00mspipes.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/// Client-only options (rendering, particles, sounds and Jade tooltips).
public final class ClientConfig {

    /**
     * Holds every option below; it is assigned only after all of them are defined in the static
     * block.
     */
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue RENDER_ITEMS;
    private static final ModConfigSpec.BooleanValue RENDER_FLUIDS;
    private static final ModConfigSpec.BooleanValue PARTICLES_ENABLED;
    private static final ModConfigSpec.BooleanValue ATTACHMENT_SOUNDS;
    private static final ModConfigSpec.DoubleValue PARTICLE_DENSITY;
    private static final ModConfigSpec.BooleanValue DETAILED_JADE;

    static {
        // Each push must be matched by a pop, so the keys land at paths such as
        // rendering.render_items_in_clear_pipes and vfx.particle_density.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("rendering");
        RENDER_ITEMS = b.comment("Render travelling items inside clear item (and universal) pipes")
                .define("render_items_in_clear_pipes", true);
        RENDER_FLUIDS = b.comment("Render the fluid/gas level inside clear fluid and gas pipes")
                .define("render_fluids_in_clear_pipes", true);
        b.pop();
        b.push("vfx");
        PARTICLES_ENABLED = b.comment("Particles of this mod (only the Vacuum's wind spawns any); false turns them all off")
                .define("particles_enabled", true);
        ATTACHMENT_SOUNDS = b.comment("Click sound when a gate opens or closes")
                .define("attachment_sounds", true);
        // The spec keeps the density between 0.0 and 4.0; at 0.0 particles returns 0 for every
        // base.
        PARTICLE_DENSITY = b.comment("Multiplier for the number of particles spawned by this mod")
                .defineInRange("particle_density", 1.0, 0.0, 4.0);
        b.pop();
        b.push("jade");
        DETAILED_JADE = b.comment("Full pipe tooltip in Jade (contents, flow, colour, attachments); false shows only the type, tier and network size")
                .define("detailed_info", false);
        b.pop();
        SPEC = b.build();
    }

    private ClientConfig() {
    }

    // Falls back to the default until the config has loaded.
    private static boolean bool(ModConfigSpec.BooleanValue value) {
        // Before loading, value.get() cannot be read, so the default declared in define is
        // returned instead.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static boolean renderItems() {
        return bool(RENDER_ITEMS);
    }

    public static boolean renderFluids() {
        return bool(RENDER_FLUIDS);
    }

    public static boolean particlesEnabled() {
        return bool(PARTICLES_ENABLED);
    }

    public static boolean attachmentSounds() {
        return bool(ATTACHMENT_SOUNDS);
    }

    public static boolean detailedJade() {
        return bool(DETAILED_JADE);
    }

    public static double particleDensity() {
        // Same load fallback as bool, for the one double option.
        return SPEC.isLoaded() ? PARTICLE_DENSITY.get() : PARTICLE_DENSITY.getDefault();
    }

    /// Scales a particle count by the density option; 0 produces no particles at all.
    public static int particles(int base) {
        double density = particleDensity();
        // Density 0 is handled first so that the floor of 1 below cannot bring back a particle.
        if (density <= 0) return 0;
        // Any positive density yields at least one particle: base 3 at density 0.1 rounds 0.3 to 0
        // and is raised to 1, while base 5 at density 0.5 rounds 2.5 to 3.
        return Math.max(1, (int) Math.round(base * density));
    }
}
