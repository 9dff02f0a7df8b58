package com.pelsara.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Drawing helpers in Create's GUI style: sprites from its value_settings.png sheet plus a brass
 * color palette.
 */
public final class CreateStyle {

    private CreateStyle() {}

    /**
     * All sprite coordinates below refer to this sheet, drawn as 256x256.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("create", "textures/gui/value_settings.png");

    public static final int BRASS_DARK   = 0xFF704630;
    public static final int BRASS_MID    = 0xFF9C6846;
    public static final int BRASS        = 0xFFCEA05A;
    public static final int BRASS_LIGHT  = 0xFFF7CB6C;
    public static final int BRASS_SHINE  = 0xFFFBE88A;
    public static final int BAR_BG       = 0xFF0E0000;
    public static final int TEXT_DARK    = 0xFF592424;
    public static final int TEXT_LIGHT   = 0xFFF4D9A0;
    public static final int TEXT_MUTED   = 0xFFB08B5E;
    public static final int PANEL_BG     = 0xFF1B100D;

    // --- sprite blitting (sheet coordinates) ---------------------------------------------------

    private static void part(GuiGraphics g, int x, int y, int u, int v, int w, int h) {
        // Zero or negative sizes from the clipped tiling loops are skipped instead of drawn.
        if (w > 0 && h > 0) {
            g.m_280411_(TEX, x, y, w, h, u, v, w, h, 256, 256);
        }
    }

    /** Tile the 160px GUI-texture band (y=31..40) across a region. */
    public static void tan(GuiGraphics g, int x, int y, int w, int h) {
        // Tiles are 160x10, and the last row and column are clipped to what remains. For example,
        // w=200 draws 160 and then 40.
        for (int ty = 0; ty < h; ty += 10) {
            for (int tx = 0; tx < w; tx += 160) {
                part(g, x + tx, y + ty, 0, 31, Math.min(160, w - tx), Math.min(10, h - ty));
            }
        }
    }

    // --- primitives ----------------------------------------------------------------------------

    /** Dark panel framed with the sheet's edge and corner sprites. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The fill is inset 3px so the 3px edge sprites and 4px corners cover the border.
        g.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, PANEL_BG);
        // Horizontal edges span w - 8 between the 4px corners, in pieces of at most 256.
        for (int tx = 0; tx < w - 8; tx += 256) {
            int len = Math.min(256, w - 8 - tx);
            part(g, x + 4 + tx, y, 0, 24, len, 3);                        // top edge
            part(g, x + 4 + tx, y + h - 3, 0, 27, len, 3);                // bottom edge
        }
        // Vertical edges fill between the corners in 4px segments, with the last one shortened.
        // For example, h=30 draws at 4..20 and a 2px piece at 24.
        for (int ty = 4; ty < h - 4; ty += 4) {
            int seg = Math.min(4, h - 4 - ty);
            part(g, x, y + ty, 65, 14, 3, seg);                           // left edge
            part(g, x + w - 3, y + ty, 71, 14, 3, seg);                   // right edge
        }
        // Corners are drawn last so they cover the ends of the edges.
        part(g, x, y, 65, 9, 4, 4);                                       // top-left corner
        part(g, x + w - 4, y, 70, 9, 4, 4);                               // top-right corner
        part(g, x, y + h - 4, 65, 19, 4, 4);                              // bottom-left corner
        part(g, x + w - 4, y + h - 4, 70, 19, 4, 4);                      // bottom-right corner
    }

    /** 2px brass divider line. */
    public static void divider(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + 1, BRASS_DARK);
        g.m_280509_(x, y + 1, x + w, y + 2, BRASS_MID);
    }

    /**
     * Recessed box: dark brass rim, a brass ring (brighter when lit) and a dark interior,
     * optionally with the sheet's pattern strip across the middle.
     *
     * @param lit     the box is highlighted
     * @param pattern draw the pattern strip inside the box
     */
    public static void inset(GuiGraphics g, int x, int y, int w, int h, boolean lit, boolean pattern) {
        g.m_280509_(x, y, x + w, y + h, BRASS_DARK);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, lit ? 0xFFF4C86A : BRASS_MID);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, BAR_BG);
        if (pattern) {
            // The strip stays inside the 2px rim and is capped at 249, the width from u=7 to the
            // sheet's right edge.
            int len = Math.min(w - 4, 249);
            // The 8px-tall strip is centered vertically.
            part(g, x + 2, y + (h - 8) / 2, 7, 0, len, 8);
        }
    }

    /** Slider: recessed well, translucent fill up to the grabber, brass grabber, centered text. */
    public static void slider(GuiGraphics g, int x, int y, int w, int h,
                              double frac, boolean lit, boolean active, Component text) {
        // The well is highlighted only when the slider is both lit and active.
        inset(g, x, y, w, h, lit && active, true);
        int x0 = x + 2, x1 = x + w - 2, hw = 6;
        // frac is clamped to 0..1 and mapped onto the travel x1 - x0 - hw, so the 6px grabber
        // never leaves the well. For example, w=100 and frac=0.5 give hx = x + 2 + 45.
        int hx = x0 + (int) Math.round(Math.max(0.0, Math.min(1.0, frac)) * (x1 - x0 - hw));
        // At frac 0 no fill is drawn.
        if (hx > x0) {
            g.m_280509_(x0, y + 3, hx, y + h - 3, 0x66CEA05A);
        }
        g.m_280509_(hx, y + 2, hx + hw, y + h - 2, BRASS_DARK); // grabber
        g.m_280509_(hx + 1, y + 3, hx + hw - 1, y + h - 3, active ? BRASS : BRASS_MID); // face
        g.m_280509_(hx + 1, y + 3, hx + 2, y + h - 3, BRASS_LIGHT); // highlight bar
        g.m_280509_(hx + 1, y + 3, hx + hw - 1, y + 4, 0xFFFBDC7D);  // top nudge
        g.m_280509_(hx + 1, y + h - 5, hx + hw - 1, y + h - 4, BRASS_MID); // bottom shade
        g.m_280509_(hx + 1, y + h - 4, hx + hw - 1, y + h - 3, 0xFFE4B763); // bottom rim
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280653_(font, text, x + w / 2, y + (h - 8) / 2,
            active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Beveled button, red or green; disabled gets a dark scrim, hover a light wash. */
    public static void button(GuiGraphics g, int x, int y, int w, int h,
                              boolean lit, boolean active, boolean green, Component label) {
        int fill   = green ? 0xFF2F5B3A : 0xFF3B2519;
        int light  = green ? 0xFF5FA070 : 0xFF8A6238;
        int shade  = green ? 0xFF1E3B27 : 0xFF24150E;
        g.m_280509_(x, y, x + w, y + h, BRASS_DARK);          // shadow rim
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, light);       // top band
        g.m_280509_(x + 1, y + 2, x + 2, y + h - 2, light);       // left band
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, shade); // bottom band
        g.m_280509_(x + w - 2, y + 2, x + w - 1, y + h - 2, shade); // right band
        // A disabled button gets the scrim and no hover wash, even when lit.
        if (!active) {
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0x80100806);
        } else if (lit) {
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0x26FFE0A0);
        }
        Font font = Minecraft.m_91087_().f_91062_;
        // Label centered, without drop shadow.
        g.m_280649_(font, label.m_7532_(),
            x + (w - font.m_92852_(label)) / 2, y + (h - 8) / 2,
            active ? (green ? 0xFFE6F5E0 : TEXT_LIGHT) : 0xFF7A6450, false);
    }
}
