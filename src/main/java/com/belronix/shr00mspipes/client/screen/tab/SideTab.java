package com.belronix.shr00mspipes.client.screen.tab;

import com.belronix.shr00mspipes.client.screen.GuiTextures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * A panel on the side of a screen: a fixed 22px header over an expanding body.
 * {@link #x}/{@link #y}/{@link #currentWidth} reflect the current animated frame.
 *
 * <p>Subclasses lay out their body either directly (size computed in {@link #width()} and
 * {@link #height()}, content drawn in {@link #drawContent}) or with a {@link SectionTab}, and add
 * {@link TabControl}s to the child list.
 */
public abstract class SideTab {

    public static final int CLOSED = 24;
    public static final int HEADER = 22;
    public static final int OVERLAP = 3;
    private static final long OPEN_MILLIS = 160;

    protected final String id;
    protected final Side side;
    protected final int[] icon;
    protected final Component title;
    protected final GuiTextures.Tint tint;

    protected final List<TabControl> controls = new ArrayList<>();

    private boolean open;
    private float progress;
    private long lastFrame = -1;
    private int anchorX;
    private int anchorY;

    protected SideTab(String id, Side side, int[] icon, Component title, GuiTextures.Tint tint) {
        this.id = id;
        this.side = side;
        this.icon = icon;
        this.title = title;
        this.tint = tint;
    }

    public String id() {
        return id;
    }

    public Side side() {
        return side;
    }

    public GuiTextures.Tint tint() {
        return tint;
    }

    /** Fully-open width. */
    public abstract int width();

    public abstract int height();

    /** Draws the body under the header. Mouse coordinates are tab-local. */
    protected void drawContent(GuiGraphics g, Font font, int mouseX, int mouseY) {
    }

    /** Appends any body tooltip. Mouse coordinates are tab-local. */
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
    }

    /** Scroll offered to the body, delivered only while {@link #isFullyOpen} (mouse tab-local). */
    protected boolean scrolled(int mouseX, int mouseY, double delta) {
        for (TabControl control : controls) {
            if (control.visible() && control.contains(mouseX, mouseY) && control.scroll(delta)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isFullyOpen() {
        return open && progress >= 1.0F;
    }

    public void setOpen(boolean open, boolean animate) {
        this.open = open;
        if (!animate) {
            this.progress = open ? 1.0F : 0.0F;
        }
        // Clearing the frame time makes the next animate() count zero elapsed, so time spent
        // before this call does not jump the animation.
        this.lastFrame = -1;
        if (open) {
            TabTracker.setOpen(side, id);
        } else if (id.equals(TabTracker.getOpen(side))) {
            TabTracker.setOpen(side, null);
        }
    }

    /** Advances the open/close animation by the wall-clock elapsed since the last call. */
    public void animate() {
        long now = Util.getMillis();
        // Progress advances by the elapsed fraction of OPEN_MILLIS. For example, 40ms adds 0.25.
        // The first frame after a reset adds nothing.
        float dt = lastFrame < 0 ? 0 : (now - lastFrame) / (float) OPEN_MILLIS;
        lastFrame = now;
        progress = Mth.clamp(progress + (open ? dt : -dt), 0.0F, 1.0F);
    }

    /** Smoothstep-eased progress. */
    private float eased() {
        float t = progress;
        // t = 0.5 gives 0.5, and t = 0.25 gives 0.15625. The result stays in [0, 1] because
        // progress is clamped.
        return t * t * (3.0F - 2.0F * t);
    }

    public int currentWidth() {
        // Interpolates from the 24px closed size to the full width.
        return Math.round(Mth.lerp(eased(), (float) CLOSED, (float) width()));
    }

    public int currentHeight() {
        return Math.round(Mth.lerp(eased(), (float) CLOSED, (float) height()));
    }

    /** Sets the screen-space anchor, the edge adjacent to the GUI. */
    public void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /** The tab's actual left edge: right tabs grow to the right of the anchor, left tabs to the left. */
    public int x() {
        // A left tab's x moves as it animates, so its GUI-adjacent edge stays on the anchor.
        return side == Side.RIGHT ? anchorX : anchorX - currentWidth();
    }

    public int y() {
        return anchorY;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x() && mouseX < x() + currentWidth() && mouseY >= y() && mouseY < y() + currentHeight();
    }

    /** The current screen-space rectangle, for forbidden-area regions and hit-testing. */
    public Rect2i area() {
        return new Rect2i(x(), y(), currentWidth(), currentHeight());
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        int x = x();
        int y = y();
        int w = currentWidth();
        int h = currentHeight();

        // The frame is drawn OVERLAP px wider, tucked toward the GUI on the right side; a left
        // tab's extra px lie on its GUI side.
        int screenX = side == Side.RIGHT ? x - OVERLAP : x;
        GuiTextures.nineSlice(g, screenX, y, w + OVERLAP, h,
                side == Side.RIGHT ? tint.rightU : tint.leftU, 128, 16, 4);
        // The icon sits on the GUI-adjacent side.
        int iconX = side == Side.RIGHT ? x + 3 : x + w - 19;
        GuiTextures.icon(g, icon, iconX, y + 4);

        // Below 15% progress only the frame and icon are drawn.
        if (progress <= 0.15F) {
            return;
        }
        // Clips the body 1px inside the border to the current animated size.
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);

        // A right tab's icon is on its left, so the title follows the header square. A left tab's
        // title starts at PAD.
        int titleX = side == Side.RIGHT ? HEADER + 1 : SectionTab.PAD;
        g.drawString(font, title, x + titleX, y + 8, tint.header, false);

        g.pose().pushPose();
        // Translated so drawContent and controls use tab-local coordinates, matching mx/my.
        g.pose().translate(x, y, 0);
        int mx = mouseX - x;
        int my = mouseY - y;
        drawContent(g, font, mx, my);
        for (TabControl control : controls) {
            if (control.visible()) {
                // Hover highlight appears only when fully open, matching when clicks are accepted.
                control.render(g, isFullyOpen() && control.contains(mx, my));
            }
        }
        g.pose().popPose();
        g.disableScissor();
    }

    /** Hover: when closed only the title; when open the hovered control's tooltip, else the body's. */
    public List<Component> tooltip(int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        int mx = mouseX - x();
        int my = mouseY - y();
        // Until fully open, hovering shows only the title.
        if (!isFullyOpen()) {
            lines.add(title);
            return lines;
        }
        for (TabControl control : controls) {
            if (control.visible() && control.contains(mx, my)) {
                lines.addAll(control.tooltip());
                return lines;
            }
        }
        addTooltip(lines, mx, my);
        return lines;
    }

    /**
     * Routes a click in screen coordinates. Only fully-open tabs interact, and only below the header.
     *
     * @return whether this was a left click on the not fully open tab or on its header
     */
    public boolean clicked(double mouseX, double mouseY, int button) {
        // Casts truncate toward zero before the offsets are taken.
        int mx = (int) mouseX - x();
        int my = (int) mouseY - y();
        // Body clicks return false even when a control handled them. Only a left click on the
        // header or on a not fully open tab returns true.
        if (isFullyOpen() && my >= HEADER) {
            for (TabControl control : controls) {
                if (control.visible() && control.active() && control.contains(mx, my)) {
                    control.click(button);
                    return false;
                }
            }
            return false;
        }
        return button == 0;
    }

    /** Mouse wheel, in screen coordinates. @return whether an open tab consumed it */
    public boolean scroll(double mouseX, double mouseY, double delta) {
        return isFullyOpen() && scrolled((int) mouseX - x(), (int) mouseY - y(), delta);
    }

    /** Mouse dragged; does nothing by default. */
    public boolean dragged(double mouseX, double mouseY) {
        return false;
    }

    /** Mouse released; does nothing by default. */
    public boolean released(double mouseX, double mouseY) {
        return false;
    }

    public static void playClick(float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, pitch));
    }

    public enum Side {
        LEFT, RIGHT;
    }
}
