// Stand-in runtime of Jade 15 inside the host: the plugin options, from what the host set or else the registered defaults.
package snownee.jade.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.config.IPluginConfig;

public final class HostPluginConfig implements IPluginConfig {
    private final Map<ResourceLocation, Boolean> defaults = new LinkedHashMap<>();
    private final Map<ResourceLocation, Boolean> values = new LinkedHashMap<>();

    // Unknown options read as off.
    @Override
    public boolean get(ResourceLocation key) {
        Boolean value = values.get(key);
        return value != null ? value : defaults.getOrDefault(key, false);
    }

    void addDefault(ResourceLocation key, boolean value) {
        defaults.putIfAbsent(key, value);
    }
}
