// Stand-in for Minecraft 1.21.1's net.minecraft.core.MappedRegistry: only the members this mod calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> unregisteredIntrusive = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    // Host-only: adds an entry (Registry.register calls this).
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // No freezing is modelled, so entries can be added at any time, whereas a frozen real
        // registry rejects new ones.
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        }
        // A real registry that uses intrusive holders throws when a value arrives without one.
        // Here the block's or item's own holder is used instead, or failing that a fresh
        // Reference.
        Holder.Reference<T> ref = unregisteredIntrusive.remove(value);
        if (ref == null) ref = builtInHolder(value);
        if (ref == null) ref = new Holder.Reference<>(entryKey, value);
        ref.bindKey(entryKey);
        ref.bindValue(value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private Holder.Reference<T> builtInHolder(T value) {
        if (key.equals(Registries.BLOCK) && value instanceof Block block) {
            return (Holder.Reference<T>) (Holder.Reference<?>) block.builtInRegistryHolder();
        }
        if (key.equals(Registries.ITEM) && value instanceof Item item) {
            return (Holder.Reference<T>) (Holder.Reference<?>) item.builtInRegistryHolder();
        }
        return null;
    }

    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Every registry here hands out intrusive holders, while a real registry built without
        // intrusive-holder support throws.
        return unregisteredIntrusive.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    // Host-only: replaces every entry's tags with the given tag contents.
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        for (Map.Entry<TagKey<T>, List<Holder<T>>> entry : tags.entrySet()) {
            for (Holder<T> holder : entry.getValue()) {
                if (holder instanceof Holder.Reference<T> ref) {
                    perHolder.computeIfAbsent(ref, r -> new HashSet<>()).add(entry.getKey());
                }
            }
        }
        for (Holder.Reference<T> ref : byLocation.values()) {
            ref.bindTags(perHolder.getOrDefault(ref, Set.of()));
        }
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byLocation.get(id)).map(Holder.Reference::value);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Stream<T> stream() {
        return byLocation.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
