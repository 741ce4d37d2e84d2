// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.NeoForge: the game event bus (a real bus 8 EventBus).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    // Mod-bus events are refused here, as the game does.
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " is a mod bus event, not a game bus event");
                }
            })
            .build();
}
