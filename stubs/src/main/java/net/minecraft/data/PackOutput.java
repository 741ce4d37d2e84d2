// Stand-in for Minecraft 1.21.1's net.minecraft.data.PackOutput: only the members this mod calls.
package net.minecraft.data;

import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public Path getOutputFolder(Target target) {
        return outputFolder.resolve(target.directory);
    }

    public PathProvider createPathProvider(Target target, String kind) {
        return new PathProvider(this, target, kind);
    }

    public enum Target {
        DATA_PACK("data"),
        RESOURCE_PACK("assets");

        final String directory;

        Target(String directory) {
            this.directory = directory;
        }
    }

    public static class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(PackOutput output, Target target, String kind) {
            this.root = output.getOutputFolder(target);
            this.kind = kind;
        }

        public Path file(ResourceLocation location, String extension) {
            return root.resolve(location.getNamespace()).resolve(kind).resolve(location.getPath() + "." + extension);
        }

        public Path json(ResourceLocation location) {
            return file(location, "json");
        }
    }
}
