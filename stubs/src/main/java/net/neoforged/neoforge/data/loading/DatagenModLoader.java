// Stand-in for NeoForge 21.1's net.neoforged.neoforge.data.loading.DatagenModLoader, reduced to the host's data mode: loads the mods, gathers and runs their data providers.
package net.neoforged.neoforge.data.loading;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class DatagenModLoader {
    private DatagenModLoader() {
    }

    // Loads the mods as a data run does (client dist), posts GatherDataEvent with client and server output on the
    // mod bus, and runs the providers the mods added into the output folder. Existing files are looked up on the classpath.
    public static void begin(Path output, String... presentMods) throws IOException {
        ModLoader loader = ModLoader.load(Dist.CLIENT, presentMods);
        DataGenerator generator = new DataGenerator(output);
        CompletableFuture<HolderLookup.Provider> lookup =
                CompletableFuture.completedFuture(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        loader.modBus().post(new GatherDataEvent(generator, new ExistingFileHelper(List.of(), true), lookup, true, true));
        generator.run();
    }
}
