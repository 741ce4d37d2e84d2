// Stand-in for Minecraft 1.21.1's net.minecraft.data.CachedOutput: the file sink a DataProvider writes through (no hash argument; guava is not served).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;

public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
