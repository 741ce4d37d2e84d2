// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.ClientTickEvent: posted on the game bus before and after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Pre extends ClientTickEvent {
        // Host-only.
        public Pre() {
        }
    }

    public static class Post extends ClientTickEvent {
        // Host-only.
        public Post() {
        }
    }
}
