// Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess: only the members this mod calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    // Nothing reads registries through it here; the entries live in BuiltInRegistries.
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
        };
    }

    interface Frozen extends RegistryAccess {
    }
}
