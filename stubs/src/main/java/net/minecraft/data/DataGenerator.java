// Stand-in for Minecraft 1.21.1's net.minecraft.data.DataGenerator (NeoForge form): collects providers and runs them into one output folder.
package net.minecraft.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);
    private final Path rootOutputFolder;
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    // Host-only constructor: the data mode names the output folder.
    public DataGenerator(Path rootOutputFolder) {
        this.rootOutputFolder = rootOutputFolder;
        this.packOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run && providersToRun.putIfAbsent(provider.getName(), provider) != null) {
            throw new IllegalArgumentException("Duplicate provider: " + provider.getName());
        }
        return provider;
    }

    // Runs the providers one after another, in the order they were added.
    public void run() throws IOException {
        Files.createDirectories(rootOutputFolder);
        for (DataProvider provider : providersToRun.values()) {
            int[] counts = new int[2];
            // Compares bytes with the file already on disk and keeps no hash cache, unlike
            // Minecraft's HashCache, which records hashes in a cache folder and removes stale
            // files left by earlier runs.
            CachedOutput cache = (path, data) -> {
                if (Files.isRegularFile(path) && Arrays.equals(Files.readAllBytes(path), data)) {
                    counts[1]++;
                    return;
                }
                Files.createDirectories(path.getParent());
                Files.write(path, data);
                counts[0]++;
            };
            try {
                provider.run(cache).join();
            } catch (CompletionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof IOException io) throw io;
                if (cause instanceof UncheckedIOException io) throw io.getCause();
                if (cause instanceof RuntimeException runtime) throw runtime;
                if (cause instanceof Error error) throw error;
                throw e;
            }
            LOGGER.info("{}: {} files written, {} unchanged", provider.getName(), counts[0], counts[1]);
        }
    }
}
