// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.ItemRenderer: records which item was drawn where, instead of drawing its model.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ItemRenderer {
    private final List<Rendered> rendered = new ArrayList<>();

    // Host-only.
    public ItemRenderer() {
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        Vector3f origin = poseStack.last().pose().transformPosition(new Vector3f());
        rendered.add(new Rendered(stack.copy(), displayContext, origin, combinedLight));
    }

    // Host-only: every item drawn so far, with the pose origin it was drawn at.
    public List<Rendered> rendered() {
        return Collections.unmodifiableList(rendered);
    }

    // Host-only.
    public void clearRendered() {
        rendered.clear();
    }

    // Host-only: one drawn item.
    public record Rendered(ItemStack stack, ItemDisplayContext context, Vector3f origin, int light) {
    }
}
