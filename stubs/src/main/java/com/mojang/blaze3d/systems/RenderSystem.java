// Stand-in for the host's render state front end (host stand-in, not the real code).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.shaders.Uniform;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

import standin.Gpu;

/** Keeps the shader state (shader, colour, textures, matrices, lights); with a GL context (GPU mode) state changes go to GL. */
public final class RenderSystem {

    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final float[] COLOR = {1f, 1f, 1f, 1f};
    private static final float[] FOG_COLOR = {0f, 0f, 0f, 0f};
    private static final int[] TEXTURES = new int[12];
    private static final Vector3f[] LIGHTS = {new Vector3f(), new Vector3f()};

    private RenderSystem() {}

    private static boolean gl() {
        return Gpu.isOpen();
    }

    private static void toggle(int cap, boolean on) {
        if (!gl()) return;
        if (on) GL11.glEnable(cap);
        else GL11.glDisable(cap);
    }

    public static void enableBlend() {
        toggle(GL11.GL_BLEND, true);
    }

    public static void disableBlend() {
        toggle(GL11.GL_BLEND, false);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (gl()) GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void blendEquation(int mode) {
        if (gl()) GL14.glBlendEquation(mode);
    }

    public static void enableDepthTest() {
        toggle(GL11.GL_DEPTH_TEST, true);
    }

    public static void disableDepthTest() {
        toggle(GL11.GL_DEPTH_TEST, false);
    }

    public static void depthFunc(int func) {
        if (gl()) GL11.glDepthFunc(func);
    }

    public static void enableCull() {
        toggle(GL11.GL_CULL_FACE, true);
    }

    public static void disableCull() {
        toggle(GL11.GL_CULL_FACE, false);
    }

    /** Clears the given buffers of the bound framebuffer (256 = depth). */
    public static void clear(int mask, boolean onMac) {
        if (gl()) GL11.glClear(mask);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { // the stand-in's uploader records draws, it shades none
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        COLOR[0] = r;
        COLOR[1] = g;
        COLOR[2] = b;
        COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return COLOR;
    }

    public static void setShaderTexture(int unit, int id) {
        if (unit >= 0 && unit < TEXTURES.length) TEXTURES[unit] = id;
    }

    /** The texture of a location; it exists only with a GL context, else the unit holds 0 (no texture). */
    public static void setShaderTexture(int unit, ResourceLocation location) {
        setShaderTexture(unit, gl() ? Gpu.texture(location) : 0);
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < TEXTURES.length ? TEXTURES[unit] : 0;
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    // No fog is ever set here: the defaults stand (and the fog colour's alpha 0 mixes in none).
    public static float getShaderFogStart() {
        return 0f;
    }

    public static float getShaderFogEnd() {
        return 1f;
    }

    public static float[] getShaderFogColor() {
        return FOG_COLOR;
    }

    public static FogShape getShaderFogShape() {
        return FogShape.SPHERE;
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
        LIGHTS[0].set(light0);
        LIGHTS[1].set(light1);
    }

    public static void setupShaderLights(ShaderInstance sh) {
        for (int i = 0; i < 2; i++) {
            Uniform u = sh.m_173348_("Light" + i + "_Direction");
            if (u != null) u.m_5889_(LIGHTS[i].x, LIGHTS[i].y, LIGHTS[i].z);
        }
    }
}
