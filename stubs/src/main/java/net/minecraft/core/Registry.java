// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    Optional<T> getOptional(@Nullable ResourceLocation id);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    // Holder handed out before registration (Block, Item, Fluid); register binds its key.
    Holder.Reference<T> createIntrusiveHolder(T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        // A registry that is not a MappedRegistry fails with IllegalArgumentException here, unlike
        // Minecraft, which casts to WritableRegistry and so throws ClassCastException instead.
        if (!(registry instanceof MappedRegistry<T> mapped)) {
            throw new IllegalArgumentException("Registry " + registry.key() + " does not accept new entries");
        }
        return mapped.register(ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        if (!(registry instanceof MappedRegistry<V> mapped)) {
            throw new IllegalArgumentException("Registry " + registry.key() + " does not accept new entries");
        }
        mapped.register(key, value);
        return value;
    }
}
