// Stand-in for Minecraft 1.21.1's net.minecraft.data.tags.IntrinsicHolderTagsProvider (NeoForge form): tags whose values are added as objects.
package net.minecraft.data.tags;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import org.jetbrains.annotations.Nullable;

public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {
    private final Function<T, ResourceKey<T>> keyExtractor;

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                                       CompletableFuture<HolderLookup.Provider> lookupProvider,
                                       Function<T, ResourceKey<T>> keyExtractor, String modId,
                                       @Nullable ExistingFileHelper existingFileHelper) {
        super(output, registryKey, lookupProvider, modId, existingFileHelper);
        this.keyExtractor = keyExtractor;
    }

    @Override
    protected IntrinsicTagAppender<T> tag(TagKey<T> tag) {
        return new IntrinsicTagAppender<>(entries(tag), keyExtractor);
    }

    public static class IntrinsicTagAppender<T> extends TagsProvider.TagAppender<T> {
        private final Function<T, ResourceKey<T>> keyExtractor;

        IntrinsicTagAppender(List<TagsProvider.Entry> entries, Function<T, ResourceKey<T>> keyExtractor) {
            super(entries);
            this.keyExtractor = keyExtractor;
        }

        /**
         * The game's appender also has a varargs add(T...) and more; this stub has only the
         * single-value add.
         */
        public IntrinsicTagAppender<T> add(T value) {
            add(keyExtractor.apply(value));
            return this;
        }
    }
}
