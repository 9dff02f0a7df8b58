// Stand-in for the host's game renderer (host stand-in, not the real code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    /** Field of view (degrees) and far plane (blocks) of the projection. */
    public static final float FOV = 70f, FAR = 256f;

    private final Camera camera = new Camera();

    public GameRenderer() { }

    public Camera m_109153_() { // the main camera
        return camera;
    }

    /** The perspective projection for the window's aspect ratio. */
    public Matrix4f projection() {
        Window w = Minecraft.m_91087_().m_91268_();
        return new Matrix4f().perspective((float) Math.toRadians(FOV), w.guiWidth / (float) w.guiHeight, 0.05f, FAR);
    }

    // The host's own core shaders are not part of the stand-in: there are none to hand out.
    public static ShaderInstance m_172811_() { // position + colour shader
        return null;
    }

    public static ShaderInstance m_172814_() { // position + colour + uv shader
        return null;
    }
}
