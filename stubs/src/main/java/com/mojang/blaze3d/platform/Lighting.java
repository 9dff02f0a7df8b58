// Stand-in for the host's fixed light directions (host stand-in, not the real code).
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;

public class Lighting {
    public static void m_84931_() { // two lights for 3D models drawn in the GUI: above front-left and above front-right
        RenderSystem.setShaderLights(new Vector3f(-0.2f, 1f, 0.7f).normalize(), new Vector3f(0.2f, 1f, -0.7f).normalize());
    }

    public static void setupLevel() { // the level's two lights for a frame's block entities, on the world axes
        RenderSystem.setShaderLights(new Vector3f(0.2f, 1f, -0.7f).normalize(), new Vector3f(-0.2f, 1f, 0.7f).normalize());
    }
}
