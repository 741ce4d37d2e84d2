// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderBuffers: the client's shared buffer source.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    // Host-only.
    public RenderBuffers() {
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
