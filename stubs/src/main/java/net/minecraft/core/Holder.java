// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    @Deprecated
    boolean is(Holder<T> other);

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    // A registry entry's holder: its key is set when registered, its tags when tags are bound.
    class Reference<T> implements Holder<T> {
        @Nullable
        private ResourceKey<T> key;
        @Nullable
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        Reference(@Nullable ResourceKey<T> key, @Nullable T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "'");
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            // An unbound key gives false here, or true for a null argument, unlike Minecraft,
            // where this method goes through key() and so throws IllegalStateException.
            return key == other || (key != null && key.equals(other));
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean is(Holder<T> other) {
            return other == this || (value != null && other.value() == value);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        void bindKey(ResourceKey<T> key) {
            if (this.key != null && !this.key.equals(key)) {
                throw new IllegalStateException("Can't change holder key: existing=" + this.key + ", new=" + key);
            }
            this.key = key;
        }

        void bindValue(T value) {
            this.value = value;
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
