// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder: a registry entry known by key, resolved once registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private Holder<R> holder;

    /**
     * NeoForge also builds these through static create methods, which this stub lacks.
     */
    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        bind(true);
        return holder.value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public boolean isBound() {
        bind(false);
        return holder != null;
    }

    // Looks the entry up in its registry; before the entry exists it stays unbound.
    @SuppressWarnings("unchecked")
    private void bind(boolean throwIfMissing) {
        if (holder != null) {
            return;
        }
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        if (registry != null) {
            Optional<Holder.Reference<R>> found = registry.getHolder(key);
            if (found.isPresent()) {
                holder = found.get();
                return;
            }
        }
        // A registry that is absent also ends here with NullPointerException, where NeoForge
        // throws IllegalStateException naming the missing registry.
        if (throwIfMissing) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key.equals(other);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return isBound() && holder.is(tag);
    }

    @Override
    @Deprecated
    public boolean is(Holder<R> other) {
        return other == this || other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return isBound() ? holder.tags() : Stream.empty();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DeferredHolder<?, ?> that && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
