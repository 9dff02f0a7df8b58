// Stand-in for the game window (host stand-in, not the real code): GUI size and scale, held keys, a GLFW handle.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class Window {
    /** Size in GUI pixels and the GUI scale (window pixels per GUI pixel). */
    public int guiWidth = 427, guiHeight = 240;
    public double guiScale = 2.0;
    /** GLFW key codes held down (modifiers while the driver sends input). */
    public final Set<Integer> heldKeys = new HashSet<>();
    private long own;

    public double m_85449_() { // GUI scale
        return guiScale;
    }

    public long m_85439_() { // GLFW handle: the GPU-mode window when open, else a hidden window
        if (standin.Gpu.isOpen()) return GLFW.glfwGetCurrentContext();
        if (own == 0) {
            // GLFW's null platform needs no display; GPU mode closes this window before it starts GLFW for real.
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
            boolean ok = GLFW.glfwInit();
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_ANY_PLATFORM);
            if (!ok) throw new IllegalStateException("GLFW failed to start");
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            own = GLFW.glfwCreateWindow(width(), height(), "standin", 0, 0);
            if (own == 0) throw new IllegalStateException("GLFW window failed");
        }
        return own;
    }

    /** Closes the hidden window and GLFW with it, so that GPU mode can start GLFW on the display. */
    public void closeHidden() {
        if (own == 0) return;
        GLFW.glfwDestroyWindow(own);
        GLFW.glfwTerminate();
        own = 0;
    }

    /** Size in window pixels. */
    public int width() {
        return (int) Math.ceil(guiWidth * guiScale);
    }

    public int height() {
        return (int) Math.ceil(guiHeight * guiScale);
    }

    public boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }
}
