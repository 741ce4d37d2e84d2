/*
 * Shows a list of text paragraphs in a side tab, wrapped to a width derived from the space the
 * caller reports. refresh computes that width, wraps each paragraph, and records a y position for
 * each line plus the bottom edge. height and drawContent only read those results. animate reruns
 * refresh on each frame while the tab is open, so changes in the text or the space show up.
 */
package com.belronix.shr00mspipes.client.screen.tab;

import com.belronix.shr00mspipes.client.screen.GuiTextures;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A side tab showing plain wrapped text. The text is re-wrapped to the available horizontal space on
 * every animation frame while the tab is open.
 */
public class InfoTab extends SideTab {

    private static final int MAX_WIDTH = 132;
    private static final int MIN_WIDTH = 90;
    private static final int LINE = 9;
    private static final int PARAGRAPH_GAP = 4;

    private final Supplier<List<Component>> text;
    private final IntSupplier space;
    private int width = MAX_WIDTH;

    private final Font font = Minecraft.getInstance().font;
    private List<FormattedCharSequence> lines = List.of();
    private List<Integer> lineY = List.of();
    private int textBottom = HEADER + 1;

    public InfoTab(Side side, Supplier<List<Component>> text, IntSupplier space) {
        super("info", side, GuiTextures.TAB_INFO, Component.translatable("gui.shr00mspipes.tab.info"), GuiTextures.Tint.INFO);
        this.text = text;
        this.space = space;
        refresh();
    }

    private void refresh() {
        // Width is the reported space less 2, clamped to 90..132: space 100 gives 98, space 200
        // gives 132 and space 50 gives 90.
        this.width = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, space.getAsInt() - 2));
        List<FormattedCharSequence> out = new ArrayList<>();
        List<Integer> ys = new ArrayList<>();
        int y = HEADER + 1;
        for (Component paragraph : text.get()) {
            // The gap goes only before a paragraph that follows some output line, so no gap sits
            // above the first.
            if (!out.isEmpty()) {
                y += PARAGRAPH_GAP;
            }
            for (FormattedCharSequence line : font.split(paragraph, width - 2 * SectionTab.PAD)) {
                out.add(line);
                ys.add(y);
                y += LINE;
            }
        }
        this.lines = out;
        this.lineY = ys;
        // Example: paragraphs of two lines and one line put lines at y 23 and 32, then at 45 after
        // the 4px gap, leaving textBottom at 54 and a height of 58.
        this.textBottom = y;
    }

    @Override
    public void animate() {
        if (isOpen()) {
            refresh();
        }
        super.animate();
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return textBottom + 4;
    }

    @Override
    protected void drawContent(GuiGraphics g, Font font, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), SectionTab.PAD, lineY.get(i), tint.text, false);
        }
    }
}
