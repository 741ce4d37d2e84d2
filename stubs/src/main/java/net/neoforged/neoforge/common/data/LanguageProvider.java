// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.data.LanguageProvider: collects one locale's strings and writes assets/<mod>/lang/<locale>.json.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new TreeMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;

    public LanguageProvider(PackOutput output, String modid, String locale) {
        this.output = output;
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        addTranslations();
        if (data.isEmpty()) return CompletableFuture.completedFuture(null);
        JsonObject json = new JsonObject();
        data.forEach(json::addProperty);
        return DataProvider.saveStable(cache, json,
                output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(modid).resolve("lang").resolve(locale + ".json"));
    }

    @Override
    public String getName() {
        return "Languages: " + locale + " for mod: " + modid;
    }

    /**
     * NeoForge stores the new value with put before throwing on a duplicate, while this stub keeps
     * the first one, and it offers none of NeoForge's typed helpers for blocks or items.
     */
    public void add(String key, String value) {
        if (data.putIfAbsent(key, value) != null) {
            throw new IllegalStateException("Duplicate translation key " + key);
        }
    }
}
