// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Measures and (through GuiGraphics) draws text with a plain Java font, 9 pixels a line. */
public class Font {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final FontRenderContext CONTEXT = new FontRenderContext(null, false, true);
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);

    public int width(String text) {
        return text.isEmpty() ? 0 : (int) Math.ceil(awt.getStringBounds(text, CONTEXT).getWidth());
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** Wraps at spaces (and line breaks) so no line is wider than maxWidth, unless one word is. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(longer) > maxWidth) {
                    lines.add(FormattedCharSequence.forward(line, style));
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(FormattedCharSequence.forward(line, style));
        }
        return lines;
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** The colour the text's first character is styled with, or the given one. */
    static int color(FormattedCharSequence text, int color) {
        int[] found = {color};
        text.accept((index, style, codePoint) -> {
            if (style.getColor() != null) found[0] = style.getColor().getValue() | color & 0xFF000000;
            return false;
        });
        return found[0];
    }
}
