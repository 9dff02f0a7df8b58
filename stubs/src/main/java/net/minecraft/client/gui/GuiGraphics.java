// Stand-in for the GUI drawing context (host stand-in, not the real code): paints onto a BufferedImage; textures are flat grey.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class GuiGraphics {
    /** Colour of every textured blit: textures are not loaded. */
    public static final int BLIT_PLACEHOLDER = 0xFF8B8B8B;

    private final BufferedImage image;
    private final Graphics2D g2;
    private final double guiScale;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Draws GUI pixels onto the image, each GUI pixel guiScale image pixels wide. */
    public GuiGraphics(BufferedImage image, double guiScale, MultiBufferSource.BufferSource buffers) {
        this.image = image;
        this.g2 = image.createGraphics();
        this.guiScale = guiScale;
        this.buffers = buffers;
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public PoseStack m_280168_() { // pose
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() { // buffers for world pieces drawn in the GUI
        return buffers;
    }

    public void m_280262_() { // flush: draws what the buffers hold
        buffers.endBatch();
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        paint(new Color(color, true));
        g2.fill(rect(x1, y1, x2, y2));
    }

    /** Fill fading from the top colour to the bottom colour. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        paint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g2.fill(rect(x1, y1, x2, y2));
    }

    /** Blit of a texture region scaled onto x, y, width, height: drawn as a flat placeholder. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        m_280509_(x, y, x + width, y + height, BLIT_PLACEHOLDER);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { // centred text with shadow
        m_280649_(font, text.m_7532_(), centerX - font.m_92852_(text) / 2, y, color, true);
    }

    /** Draws text run by run in its styles' colours (else color); returns the x after it. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int base = color;
        int[] at = {x};
        text.visit((style, s) -> {
            int c = style.color() == null ? base : base & 0xFF000000 | style.color();
            if (shadow) glyphs(font, s, at[0] + 1, y + 1, (c & 0xFCFCFC) >> 2 | c & 0xFF000000);
            glyphs(font, s, at[0], y, c);
            at[0] += font.m_92895_(s);
        });
        return at[0];
    }

    private void glyphs(Font font, String s, int x, int y, int color) {
        paint(new Color(color, true));
        g2.setFont(font.awt());
        for (int i = 0; i < s.length(); i++) {
            g2.drawString(String.valueOf(s.charAt(i)), x, y + 7);
            x += font.width(s.charAt(i));
        }
    }

    /** A tooltip box of text lines near the mouse, kept inside the screen. */
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (FormattedCharSequence l : lines) w = Math.max(w, font.m_92724_(l));
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12, y = mouseY - 12;
        int screenW = (int) (image.getWidth() / guiScale), screenH = (int) (image.getHeight() / guiScale);
        if (x + w + 4 > screenW) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > screenH) y = screenH - h - 4;
        y = Math.max(4, y);
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF2A0A5A);
        m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) m_280649_(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) { // push a scissor box (GUI pixels, not posed)
        Rectangle r = new Rectangle((int) Math.floor(x1 * guiScale), (int) Math.floor(y1 * guiScale),
                (int) Math.ceil((x2 - x1) * guiScale), (int) Math.ceil((y2 - y1) * guiScale));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    public void m_280618_() { // pop the scissor box
        if (scissors.isEmpty()) throw new IllegalStateException("scissor stack underflow");
        scissors.pop();
    }

    private void paint(Paint p) {
        g2.setTransform(transform());
        clip();
        g2.setPaint(p);
    }

    private void clip() {
        if (scissors.isEmpty()) {
            g2.setClip(null);
        } else {
            AffineTransform t = g2.getTransform();
            g2.setTransform(new AffineTransform());
            g2.setClip(scissors.peek());
            g2.setTransform(t);
        }
    }

    /** GUI scale, then the 2D part of the pose (z is dropped). */
    private AffineTransform transform() {
        Matrix4f m = pose.m_85850_().m_252922_();
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return t;
    }

    private static Rectangle2D rect(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
