// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.data.ExistingFileHelper: answers whether a resource exists in the given packs, the classpath, or this run's output.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ExistingFileHelper {
    private final List<Path> existingPacks;
    private final boolean enable;
    private final Set<String> generated = new HashSet<>();

    // Host-only constructor: pack folders to look in; when disabled every resource counts as existing.
    public ExistingFileHelper(Collection<Path> existingPacks, boolean enable) {
        this.existingPacks = List.copyOf(existingPacks);
        this.enable = enable;
    }

    /**
     * NeoForge answers this from resource managers built over the vanilla pack, the given packs
     * and mod files, while this stub looks in the raw pack folders and anywhere on the classpath.
     */
    public boolean exists(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) {
        if (!enable) return true;
        String path = relativePath(loc, packType, pathSuffix, pathPrefix);
        if (generated.contains(path)) return true;
        for (Path pack : existingPacks) {
            if (Files.exists(pack.resolve(path))) return true;
        }
        return ExistingFileHelper.class.getClassLoader().getResource(path) != null;
    }

    public void trackGenerated(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) {
        generated.add(relativePath(loc, packType, pathSuffix, pathPrefix));
    }

    private static String relativePath(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) {
        String prefix = pathPrefix.isEmpty() ? "" : pathPrefix + "/";
        return packType.getDirectory() + "/" + loc.getNamespace() + "/" + prefix + loc.getPath() + pathSuffix;
    }
}
