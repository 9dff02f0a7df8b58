// Stand-in for the host's shared immediate-mode buffer (host stand-in, not the real code).
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() { // the shared instance
        return INSTANCE;
    }

    public BufferBuilder m_85915_() { // its builder
        return builder;
    }
}
