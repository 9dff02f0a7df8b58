// Stand-in for the game's font (host stand-in, not the real code): glyph widths of java.awt's sans-serif font at 9 px.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * In this stub glyph widths come from java.awt's 9-point sans-serif metrics, not from the game's
 * font bitmaps, so wrapping and widths can differ from the game. Drawing emits untextured boxes
 * instead of glyph images.
 */
public class Font {
    /** Glyph quads of text drawn in the world. */
    public static final RenderType TEXT = new RenderType("text", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            new ResourceLocation("minecraft", "font/default"), true, false);

    public final int f_92710_ = 9; // line height
    public final int f_92712_ = 9; // line height, as the screens step wrapped lines

    private final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        metrics = probe.createGraphics().getFontMetrics(awt);
    }

    public java.awt.Font awt() {
        return awt;
    }

    public int width(char c) {
        return metrics.charWidth(c);
    }

    public int m_92895_(String s) { // width of plain text
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += width(s.charAt(i));
        return w;
    }

    public int m_92852_(FormattedText text) { // width
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) { // width
        return m_92895_(text.getText());
    }

    /** The longest start of s that fits in maxWidth. */
    public String plainSubstrByWidth(String s, int maxWidth) {
        int w = 0, i = 0;
        while (i < s.length() && (w += width(s.charAt(i))) <= maxWidth) i++;
        return s.substring(0, i);
    }

    public FormattedText m_92854_(FormattedText text, int maxWidth) { // the start that fits
        Runs r = new Runs(text);
        return (sink, parent) -> r.visit(0, plainSubstrByWidth(r.text.toString(), maxWidth).length(), sink);
    }

    /** Word-wrapped lines no wider than maxWidth (a longer word is cut); '\n' breaks a line; none for empty text. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) { // split
        Runs r = new Runs(text);
        String s = r.text.toString();
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < s.length()) {
            int end = start, w = 0, lastSpace = -1;
            while (end < s.length() && s.charAt(end) != '\n') {
                int cw = width(s.charAt(end));
                if (w + cw > maxWidth && end > start) break;
                if (s.charAt(end) == ' ') lastSpace = end;
                w += cw;
                end++;
            }
            int next = end;
            if (end < s.length()) {
                if (s.charAt(end) == '\n') next = end + 1;
                else if (s.charAt(end) == ' ') while (next < s.length() && s.charAt(next) == ' ') next++;
                else if (lastSpace > start) next = (end = lastSpace) + 1;
            }
            int from = start, to = end;
            lines.add(sink -> r.visit(from, to, sink));
            start = next;
        }
        return lines;
    }

    /** Draws text in the world: a glyph quad per character, first its outline eight times around, then the text. */
    public void m_168645_(FormattedCharSequence text, float x, float y, int color, int outlineColor, Matrix4f pose,
                          MultiBufferSource buffers, int light) {
        VertexConsumer out = buffers.m_6299_(TEXT);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) glyphs(text.getText(), x + dx, y + dy, outlineColor, pose, out, light);
            }
        }
        glyphs(text.getText(), x, y, color, pose, out, light);
    }

    private void glyphs(String s, float x, float y, int color, Matrix4f pose, VertexConsumer out, int light) {
        int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255, a = (color & 0xFC000000) == 0 ? 255 : color >>> 24;
        for (int i = 0; i < s.length(); i++) {
            float w = width(s.charAt(i));
            if (!Character.isWhitespace(s.charAt(i))) {
                // Unlike the game's textured glyphs, each character here becomes a solid quad with
                // texture coordinates (0, 0), 8 high and one unit narrower than its advance, so a
                // 6-wide character spans x to x + 5.
                float[][] corners = {{x, y}, {x, y + 8}, {x + w - 1, y + 8}, {x + w - 1, y}};
                for (float[] c : corners) {
                    out.m_252986_(pose, c[0], c[1], 0).m_6122_(r, g, b, a).m_7421_(0, 0).m_85969_(light).normal(0, 0, 1);
                    out.m_5752_();
                }
            }
            x += w;
        }
    }

    /** Text flattened to characters, with the style of each run kept. */
    private static final class Runs {
        final StringBuilder text = new StringBuilder();
        final List<Style> styles = new ArrayList<>();
        final List<Integer> ends = new ArrayList<>();

        Runs(FormattedText t) {
            t.visit((style, s) -> {
                text.append(s);
                styles.add(style);
                ends.add(text.length());
            }, Style.EMPTY);
        }

        void visit(int from, int to, java.util.function.BiConsumer<Style, String> sink) {
            int start = 0;
            for (int i = 0; i < styles.size(); i++) {
                int a = Math.max(start, from), b = Math.min(ends.get(i), to);
                if (a < b) sink.accept(styles.get(i), text.substring(a, b));
                start = ends.get(i);
            }
        }
    }
}
