// Stand-in for Minecraft 1.21.1's net.minecraft.world.flag.FeatureFlagSet: a set of feature flag names.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FeatureFlagSet set && set.flags.equals(flags);
    }

    @Override
    public int hashCode() {
        return flags.hashCode();
    }
}
