// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font: a font whose every glyph is 6 pixels wide and whose lines are 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    // Host-only: the advance of every glyph.
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    // Host-only.
    public Font() {
    }

    public int width(String text) {
        // Section-sign formatting codes count as glyphs here, whereas the game gives them no
        // width.
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    // The longest start of the text that fits in the width.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth / GLYPH_WIDTH);
        int count = text.codePointCount(0, text.length());
        return count <= fits ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }

    // Word-wraps the text into lines no wider than maxWidth (a single word longer than that is cut).
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        // Every line gets only the root style, unlike the game, which keeps the style of each
        // styled part of the text.
        Style style = text.getStyle();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                boolean cut = false;
                while (word.length() > perLine) {
                    cut = true;
                    if (!line.isEmpty()) {
                        lines.add(sequence(line.toString(), style));
                        line.setLength(0);
                    }
                    lines.add(sequence(word.substring(0, perLine), style));
                    word = word.substring(perLine);
                }
                if (cut && word.isEmpty()) {
                    continue;
                }
                if (line.isEmpty()) {
                    line.append(word);
                } else if (line.length() + 1 + word.length() <= perLine) {
                    line.append(' ').append(word);
                } else {
                    lines.add(sequence(line.toString(), style));
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(sequence(line.toString(), style));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String text, Style style) {
        return sink -> {
            int position = 0;
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!sink.accept(position++, style, codePoint)) {
                    return false;
                }
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    // Host-only: the characters of a laid-out line.
    public static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
