// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.ModelEvent: model loading events on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    public static class RegisterGeometryLoaders extends ModelEvent implements IModBusEvent {
        private final Map<ResourceLocation, IGeometryLoader<?>> loaders;

        // Host-only: fills the given loader map.
        public RegisterGeometryLoaders(Map<ResourceLocation, IGeometryLoader<?>> loaders) {
            this.loaders = loaders;
        }

        public void register(ResourceLocation key, IGeometryLoader<?> loader) {
            if (loaders.containsKey(key)) {
                throw new IllegalStateException("Geometry loader already registered: " + key);
            }
            loaders.put(key, loader);
        }
    }
}
