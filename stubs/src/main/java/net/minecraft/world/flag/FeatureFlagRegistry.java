// Stand-in for Minecraft 1.21.1's net.minecraft.world.flag.FeatureFlagRegistry: only the members this mod calls.
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlagRegistry {
    private final FeatureFlagSet allFlags;

    FeatureFlagRegistry(Set<String> names) {
        this.allFlags = new FeatureFlagSet(names);
    }

    public FeatureFlagSet allFlags() {
        return allFlags;
    }
}
