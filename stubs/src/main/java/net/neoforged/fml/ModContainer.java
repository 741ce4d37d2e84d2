// Stand-in for FML 4's net.neoforged.fml.ModContainer: a loaded mod's id, bus, configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import org.jetbrains.annotations.Nullable;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    /**
     * The bus argument is dropped, and unlike the game's container this one has no getEventBus.
     */
    ModContainer(String modId, @Nullable IEventBus eventBus) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        registerConfig(type, configSpec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
        for (ModConfig existing : configs) {
            if (existing.getFileName().equals(fileName)) {
                throw new IllegalStateException("Config file " + fileName + " is already registered by " + modId);
            }
        }
        configs.add(new ModConfig(type, configSpec, modId, fileName));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<? extends T> point) {
        @SuppressWarnings("unchecked")
        T extension = (T) extensionPoints.get(point);
        return Optional.ofNullable(extension);
    }

    // Host-only: the configs registered so far, in registration order.
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
