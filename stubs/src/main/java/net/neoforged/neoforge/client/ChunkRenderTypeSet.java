// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.ChunkRenderTypeSet: the chunk layers a block model draws in.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet of(RenderType... renderTypes) {
        // Keeps the order given, while NeoForge's set iterates in chunk-layer order.
        return new ChunkRenderTypeSet(new LinkedHashSet<>(List.of(renderTypes)));
    }

    public List<RenderType> asList() {
        return List.copyOf(types);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return asList().iterator();
    }

    @Override
    public String toString() {
        return types.toString();
    }
}
