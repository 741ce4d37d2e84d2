// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType: named draw layers; each factory returns one shared instance per name.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    // Host-only: the shared type of that name.
    public static RenderType named(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType solid() {
        return named("solid");
    }

    public static RenderType cutout() {
        return named("cutout");
    }

    public static RenderType translucent() {
        return named("translucent");
    }

    public static RenderType lines() {
        return named("lines");
    }

    @Override
    public String toString() {
        return name;
    }
}
