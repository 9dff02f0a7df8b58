// Stand-in for the host's buffer uploader (host stand-in, not the real code). Draws are recorded, not rasterised.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

public class BufferUploader {
    /** One draw call: the render type it was drawn under (null for a direct draw) and its buffer. */
    public record Draw(RenderType type, BufferBuilder.RenderedBuffer buffer) { }

    private static final int KEEP = 4096;
    private static final List<Draw> DRAWS = new ArrayList<>();

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { // draw with the current shader
        draw(null, buffer);
    }

    public static void m_166835_() { // forget the bound buffer: the stand-in keeps none bound
    }

    /** Records a draw; the oldest draws are dropped past KEEP. */
    public static synchronized void draw(RenderType type, BufferBuilder.RenderedBuffer buffer) {
        if (buffer.vertices().isEmpty()) return;
        if (DRAWS.size() == KEEP) DRAWS.remove(0);
        DRAWS.add(new Draw(type, buffer));
    }

    /** The draws recorded since the last clear, oldest first. */
    public static synchronized List<Draw> draws() {
        return new ArrayList<>(DRAWS);
    }

    public static synchronized void clear() {
        DRAWS.clear();
    }
}
