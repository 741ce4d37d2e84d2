// Stand-in for Minecraft 1.21.1's net.minecraft.world.flag.FeatureFlags: only the members this mod calls.
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry(Set.of("minecraft:vanilla"));
    public static final FeatureFlagSet DEFAULT_FLAGS = REGISTRY.allFlags();
}
