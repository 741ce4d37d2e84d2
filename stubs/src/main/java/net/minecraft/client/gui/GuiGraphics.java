// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics: records every GUI draw call, in screen coordinates, for the host to inspect.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class GuiGraphics {
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rect2i> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private int color = 0xFFFFFFFF;

    /**
     * The Minecraft argument is not kept, whereas the game's class holds it for its font, item
     * renderer and window.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() {
        return pose;
    }

    // Tints the following textured draws.
    public void setColor(float red, float green, float blue, float alpha) {
        color = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8
                | Math.round(blue * 255);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rect2i box = box(minX, minY, maxX - minX, maxY - minY);
        Rect2i outer = scissors.peek();
        if (outer != null) {
            int x0 = Math.max(box.getX(), outer.getX());
            int y0 = Math.max(box.getY(), outer.getY());
            int x1 = Math.min(box.getX() + box.getWidth(), outer.getX() + outer.getWidth());
            int y1 = Math.min(box.getY() + box.getHeight(), outer.getY() + outer.getHeight());
            box = new Rect2i(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
        }
        scissors.push(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    // A 256x256 texture region drawn at its own size.
    public void blit(ResourceLocation atlasLocation, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        record(Kind.BLIT, atlasLocation, x, y, uWidth, vHeight, uOffset, vOffset, color, null, ItemStack.EMPTY);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record(Kind.FILL, null, Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY),
                0, 0, color, null, ItemStack.EMPTY);
    }

    // Returns the x just after the text, as the game does.
    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        record(dropShadow ? Kind.TEXT_SHADOW : Kind.TEXT, null, x, y, font.width(text), font.lineHeight, 0, 0, color, text,
                ItemStack.EMPTY);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Only the plain characters are kept; the game draws each part of the component in its own
        // style and color.
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record(Kind.ITEM, null, x, y, 16, 16, 0, 0, color, null, stack.copy());
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the stack count is drawn; the game also draws the durability bar and the cooldown
        // overlay here.
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int width = 0;
        for (Component line : lines) {
            if (!text.isEmpty()) {
                text.append('\n');
            }
            text.append(line.getString());
            width = Math.max(width, font.width(line));
        }
        // The box is not moved back onto the screen, unlike the game's tooltip positioner, which
        // shifts it near the edges.
        record(Kind.TOOLTIP, null, mouseX + 12, mouseY - 12, width, lines.size() * 10, 0, 0, color, text.toString(),
                ItemStack.EMPTY);
    }

    // An item's tooltip: its hover name (the stand-in has no item tooltip lines beyond it).
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(stack.getHoverName()), mouseX, mouseY);
    }

    public void flush() {
        bufferSource.endBatch();
    }

    private Rect2i box(int x, int y, int w, int h) {
        Vector3f a = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.last().pose().transformPosition(new Vector3f(x + w, y + h, 0));
        int x0 = Math.round(Math.min(a.x, b.x));
        int y0 = Math.round(Math.min(a.y, b.y));
        return new Rect2i(x0, y0, Math.round(Math.max(a.x, b.x)) - x0, Math.round(Math.max(a.y, b.y)) - y0);
    }

    private void record(Kind kind, @Nullable ResourceLocation texture, int x, int y, int w, int h, int u, int v, int color,
                        @Nullable String text, ItemStack item) {
        Rect2i area = box(x, y, w, h);
        Rect2i clip = scissors.peek();
        drawn.add(new Drawn(kind, texture, area, u, v, color, text, item, clip));
    }

    // Host-only: everything drawn so far, in order.
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    // Host-only: what one draw call was.
    public enum Kind { BLIT, FILL, TEXT, TEXT_SHADOW, ITEM, TOOLTIP }

    // Host-only: one recorded draw call; area is in screen coordinates, clip the scissor box in force (or null).
    public record Drawn(Kind kind, @Nullable ResourceLocation texture, Rect2i area, int u, int v, int color,
                        @Nullable String text, ItemStack item, @Nullable Rect2i clip) {
    }
}
