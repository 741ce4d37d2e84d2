// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: hands out one vertex buffer per render type; BufferSource records each finished batch.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        // Host-only: an empty recording source.
        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return building.computeIfAbsent(renderType, t -> new BufferBuilder());
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(building.keySet())) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder buffer = building.remove(renderType);
            if (buffer != null && !buffer.vertices().isEmpty()) {
                drawn.add(new Batch(renderType, List.copyOf(buffer.vertices())));
            }
        }

        // Host-only: the batches drawn so far, in order.
        public List<Batch> drawn() {
            return Collections.unmodifiableList(drawn);
        }

        // Host-only: forgets the drawn batches.
        public void clearDrawn() {
            drawn.clear();
        }

        // Host-only: one flushed batch.
        public record Batch(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
        }
    }
}
