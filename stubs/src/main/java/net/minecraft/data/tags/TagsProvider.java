// Stand-in for Minecraft 1.21.1's net.minecraft.data.tags.TagsProvider (NeoForge form): builds tags and writes data/<ns>/tags/<registry>/<tag>.json.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import org.jetbrains.annotations.Nullable;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider pathProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final String modId;
    @Nullable
    protected final ExistingFileHelper existingFileHelper;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final CompletableFuture<Void> contentsDone = new CompletableFuture<>();
    private final String tagDirectory;
    private final Map<ResourceLocation, List<Entry>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
                           @Nullable ExistingFileHelper existingFileHelper) {
        ResourceLocation registry = registryKey.location();
        this.tagDirectory = "tags/" + (registry.getNamespace().equals("minecraft")
                ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath());
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, tagDirectory);
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    protected TagAppender<T> tag(TagKey<T> tag) {
        return new TagAppender<>(entries(tag));
    }

    // The entry list of a tag, created on first use; appenders for the same tag share it.
    List<Entry> entries(TagKey<T> tag) {
        return builders.computeIfAbsent(tag.location(), id -> new ArrayList<>());
    }

    public CompletableFuture<TagLookup<T>> contentsGetter() {
        return contentsDone.thenApply(done -> tag -> builders.containsKey(tag.location()));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // This stub blocks on the lookup and runs addTags on the calling thread, while Minecraft
        // chains this work on the lookup future.
        addTags(lookupProvider.join());
        contentsDone.complete(null);
        if (existingFileHelper != null) {
            builders.keySet().forEach(id -> existingFileHelper.trackGenerated(id, PackType.SERVER_DATA, ".json", tagDirectory));
        }
        List<CompletableFuture<?>> writes = new ArrayList<>();
        builders.forEach((id, entries) -> {
            List<String> missing = new ArrayList<>();
            JsonArray values = new JsonArray();
            for (Entry entry : entries) {
                // Only required tag references are checked here; Minecraft's provider also fails
                // when a required element id is absent from the registry, which this stub does not
                // check.
                if (entry.tag() && entry.required() && !builders.containsKey(entry.id())
                        && (existingFileHelper == null || !existingFileHelper.exists(entry.id(), PackType.SERVER_DATA, ".json", tagDirectory))) {
                    missing.add("#" + entry.id());
                }
                values.add(entry.toJson());
            }
            if (!missing.isEmpty()) {
                throw new IllegalArgumentException("Tag " + id + " in " + registryKey.location()
                        + " refers to tags that do not exist: " + missing);
            }
            JsonObject json = new JsonObject();
            json.add("values", values);
            writes.add(DataProvider.saveStable(output, json, pathProvider.json(id)));
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.location() + " mod id " + modId;
    }

    // One value of a tag file: an element or "#tag" id, written as an object when optional.
    record Entry(ResourceLocation id, boolean tag, boolean required) {
        JsonElement toJson() {
            String name = (tag ? "#" : "") + id;
            if (required) return new JsonPrimitive(name);
            JsonObject json = new JsonObject();
            json.addProperty("id", name);
            json.addProperty("required", false);
            return json;
        }
    }

    public interface TagLookup<T> extends Predicate<TagKey<T>> {
    }

    public static class TagAppender<T> {
        private final List<Entry> entries;

        TagAppender(List<Entry> entries) {
            this.entries = entries;
        }

        public final TagAppender<T> add(ResourceKey<T> key) {
            entries.add(new Entry(key.location(), false, true));
            return this;
        }

        public TagAppender<T> addOptional(ResourceLocation id) {
            entries.add(new Entry(id, false, false));
            return this;
        }

        public TagAppender<T> addTag(TagKey<T> tag) {
            entries.add(new Entry(tag.location(), true, true));
            return this;
        }

        public TagAppender<T> addOptionalTag(TagKey<T> tag) {
            entries.add(new Entry(tag.location(), true, false));
            return this;
        }
    }
}
