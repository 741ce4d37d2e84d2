// Stand-in for Minecraft 1.21.1's net.minecraft.tags.TagLoader: the host's tag binder (host-only bindAll).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Reads data/<ns>/tags/<registry>/**.json from every classpath directory and jar and binds the
// resolved tags to the built-in registries' holders, as the game does when data loads.
public class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private record Entry(String id, boolean tag, boolean required) {}

    private TagLoader() {}

    /**
     * The game has no bindAll; it loads tags from data packs through its resource manager, while
     * this stub scans every classpath directory and jar. Roots are read in classpath order and
     * files in sorted path order, so a later file for the same tag adds to the earlier entries, or
     * clears them when it sets "replace".
     */
    public static void bindAll() {
        // "<registry dir>/<tag path>.json" relative to data/<ns>/tags/, keyed by namespace.
        Map<String, Map<ResourceLocation, List<Entry>>> byDir = new HashMap<>();
        Set<String> dirs = new HashSet<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) dirs.add(registry.key().location().getPath());
        for (Path root : classpathRoots()) {
            try {
                if (Files.isDirectory(root)) {
                    Path data = root.resolve("data");
                    if (!Files.isDirectory(data)) continue;
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(data)) {
                        files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
                    }
                    for (Path file : files) {
                        String rel = data.relativize(file).toString().replace(File.separatorChar, '/');
                        try (InputStream in = Files.newInputStream(file)) {
                            read(rel, in, dirs, byDir);
                        }
                    }
                } else if (Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        List<? extends ZipEntry> entries = zip.stream()
                                .filter(e -> e.getName().startsWith("data/") && e.getName().endsWith(".json"))
                                .sorted((a, b) -> a.getName().compareTo(b.getName())).toList();
                        for (ZipEntry e : entries) {
                            try (InputStream in = zip.getInputStream(e)) {
                                read(e.getName().substring("data/".length()), in, dirs, byDir);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Could not read tags from {}: {}", root, e.toString());
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            bind(registry, byDir.getOrDefault(registry.key().location().getPath(), Map.of()));
        }
    }

    // rel is "<ns>/tags/<dir>/<path>.json"; entries of files for the same tag accumulate unless "replace" is set.
    private static void read(String rel, InputStream in, Set<String> dirs,
                             Map<String, Map<ResourceLocation, List<Entry>>> byDir) throws IOException {
        int slash = rel.indexOf('/');
        if (slash < 0 || !rel.startsWith("tags/", slash + 1)) return;
        String namespace = rel.substring(0, slash);
        String rest = rel.substring(slash + 1 + "tags/".length(), rel.length() - ".json".length());
        String dir = null;
        for (String candidate : dirs) {
            if (rest.startsWith(candidate + "/") && (dir == null || candidate.length() > dir.length())) dir = candidate;
        }
        if (dir == null) return;
        ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + rest.substring(dir.length() + 1));
        if (id == null) return;
        JsonObject json;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            LOGGER.warn("Malformed tag file {}: {}", rel, e.toString());
            return;
        }
        List<Entry> entries = byDir.computeIfAbsent(dir, d -> new LinkedHashMap<>()).computeIfAbsent(id, k -> new ArrayList<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
        if (!json.has("values")) return;
        for (JsonElement value : json.getAsJsonArray("values")) {
            String ref;
            boolean required = true;
            if (value.isJsonObject()) {
                ref = value.getAsJsonObject().get("id").getAsString();
                if (value.getAsJsonObject().has("required")) required = value.getAsJsonObject().get("required").getAsBoolean();
            } else {
                ref = value.getAsString();
            }
            boolean tag = ref.startsWith("#");
            entries.add(new Entry(tag ? ref.substring(1) : ref, tag, required));
        }
    }

    private static <T> void bind(Registry<T> registry, Map<ResourceLocation, List<Entry>> files) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        Map<ResourceLocation, List<Holder<T>>> resolved = new HashMap<>();
        Set<ResourceLocation> failed = new HashSet<>();
        for (ResourceLocation id : files.keySet()) {
            resolve(registry, id, files, resolved, failed, new HashSet<>());
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<Holder<T>>> e : resolved.entrySet()) {
            tags.put(TagKey.create(registry.key(), e.getKey()), e.getValue());
        }
        mapped.bindTags(tags);
    }

    @Nullable
    private static <T> List<Holder<T>> resolve(Registry<T> registry, ResourceLocation id,
                                               Map<ResourceLocation, List<Entry>> files,
                                               Map<ResourceLocation, List<Holder<T>>> resolved,
                                               Set<ResourceLocation> failed, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(id)) return resolved.get(id);
        if (failed.contains(id) || !files.containsKey(id)) return null;
        if (!visiting.add(id)) {
            LOGGER.warn("Tag {} of {} refers to itself", id, registry.key().location());
            failed.add(id);
            return null;
        }
        Set<Holder<T>> holders = new LinkedHashSet<>();
        for (Entry entry : files.get(id)) {
            ResourceLocation ref = ResourceLocation.tryParse(entry.id());
            List<Holder<T>> found = null;
            if (ref != null && entry.tag()) {
                found = resolve(registry, ref, files, resolved, failed, visiting);
            } else if (ref != null) {
                found = registry.getHolder(ref).<List<Holder<T>>>map(List::of).orElse(null);
            }
            if (found != null) {
                holders.addAll(found);
            } else if (entry.required()) {
                LOGGER.warn("Tag {} of {} not loaded: missing reference {}{}", id, registry.key().location(),
                        entry.tag() ? "#" : "", entry.id());
                failed.add(id);
                visiting.remove(id);
                return null;
            }
        }
        visiting.remove(id);
        List<Holder<T>> list = List.copyOf(holders);
        resolved.put(id, list);
        return list;
    }

    private static List<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = TagLoader.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                } else if ("jar".equals(url.getProtocol())) {
                    URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    roots.add(Paths.get(jar.toURI()).toAbsolutePath().normalize());
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.warn("Could not list classpath roots: {}", e.toString());
        }
        return new ArrayList<>(roots);
    }
}
