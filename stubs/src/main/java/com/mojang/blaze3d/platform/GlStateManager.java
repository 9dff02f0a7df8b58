// Stand-in for the host's GL state layer (host stand-in, not the real code).
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

import standin.Gpu;

/** Thin GL calls; they need the GL context of GPU mode and fail plainly without one. */
public final class GlStateManager {

    private GlStateManager() {}

    private static void gl() {
        if (!Gpu.isOpen()) throw new IllegalStateException("no GL context (GPU mode is off)");
    }

    public static int _genTexture() {
        gl();
        return GL11.glGenTextures();
    }

    public static void _deleteTexture(int id) {
        gl();
        GL11.glDeleteTextures(id);
    }

    public static void _activeTexture(int unit) {
        gl();
        GL13.glActiveTexture(unit);
    }

    public static void _bindTexture(int id) {
        gl();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    public static void _glBindBuffer(int target, int id) {
        gl();
        GL15.glBindBuffer(target, id);
    }

    public static void _glBindVertexArray(int id) {
        gl();
        GL30.glBindVertexArray(id);
    }
}
