// Stand-in for FML 4's net.neoforged.fml.ModList: which mods are present, and the loader's scan data.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.neoforged.neoforgespi.language.ModFileScanData;
import org.jetbrains.annotations.Nullable;

public class ModList {
    @Nullable
    private static ModList instance;

    private final Set<String> modIds;
    private final List<ModFileScanData> scanData;

    ModList(Set<String> modIds, List<ModFileScanData> scanData) {
        this.modIds = new LinkedHashSet<>(modIds);
        this.scanData = List.copyOf(scanData);
    }

    // Null until the host's loader has built the list, as in the game before mod discovery.
    @Nullable
    public static ModList get() {
        return instance;
    }

    static void set(ModList list) {
        instance = list;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    public List<ModFileScanData> getAllScanData() {
        return scanData;
    }
}
