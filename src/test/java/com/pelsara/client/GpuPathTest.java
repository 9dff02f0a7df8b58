/*
 * Runs the flag's cloth through the GPU path in a real GL context and checks it against read-back
 * pixels. A frame is cleared to a sky colour and rendered, and non-sky pixels are counted inside
 * and outside the projected box around the cloth, along with distinct shades and pixels that
 * change after ticks. Later tests patch one shader resource through the context class loader and
 * reload, then check that FlagGpu.useGpu turns false during the first frame while that frame's
 * cloth falls back to CPU vertices. The Order annotations fix the sequence, and the last test
 * closes the GL context.
 */
package com.pelsara.client;

import static com.pelsara.client.FlagFrames.cloth;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pelsara.FlagWorld;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Frames;
import standin.Game;
import standin.Gpu;
import standin.Loader;

/** The flag's cloth in GPU mode (a GL context under Xvfb), and its fallback to the CPU path. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GpuPathTest {

    /**
     * getRGB also returns ARGB, so a pixel counts as drawn only if its full value differs.
     */
    private static final int SKY = 0xFF87CEEB;
    private static final Vec3 EYE = new Vec3(8, 67, -2);

    /** Clears the framebuffer and renders a frame from the east of the flag. */
    private static MultiBufferSource.BufferSource frame() {
        Frames.camera(EYE, 90, 10);
        Gpu.clear(SKY);
        return Frames.render(0);
    }

    /** {inside, outside}: pixels not of the clear colour within the screen box of the cloth (padded by a block, by two below for the droop), and elsewhere. */
    private static int[] drawn(BufferedImage img) {
        // Projection times model-view maps camera-relative points to clip space.
        Matrix4f m = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick the low or high x, y and z of the world box x -1..2, y
            // 65..70, z -4..1, shifted by EYE; for example i = 5 gives x 2, y 65, z 1.
            Vector4f c = m.transform(new Vector4f((float) ((i & 1) == 0 ? -1 - EYE.f_82479_ : 2 - EYE.f_82479_),
                    (float) ((i & 2) == 0 ? 65 - EYE.f_82480_ : 70 - EYE.f_82480_),
                    (float) ((i & 4) == 0 ? -4 - EYE.f_82481_ : 1 - EYE.f_82481_), 1));
            // Clip to pixels: divide by w, then map -1..1 to 0..width; y is flipped because image
            // rows grow downward, so NDC y 1 is row 0.
            float x = (c.x / c.w + 1) / 2 * img.getWidth(), y = (1 - c.y / c.w) / 2 * img.getHeight();
            x0 = Math.min(x0, x);
            x1 = Math.max(x1, x);
            y0 = Math.min(y0, y);
            y1 = Math.max(y1, y);
        }
        int[] n = new int[2];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Index 0 counts pixels inside the box, index 1 those outside.
                if (img.getRGB(x, y) != SKY) n[x >= x0 && x <= x1 && y >= y0 && y <= y1 ? 0 : 1]++;
            }
        }
        return n;
    }

    /** Distinct colours other than the clear colour: one where the cloth is lit flat, more where its faces turn differently to the lights. */
    private static long shades(BufferedImage img) {
        int w = img.getWidth();
        // Flat index i is pixel column i % w in row i / w.
        return IntStream.range(0, w * img.getHeight()).map(i -> img.getRGB(i % w, i / w)).filter(c -> c != SKY).distinct().count();
    }

    private static int changed(BufferedImage a, BufferedImage b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
            }
        }
        return n;
    }

    /** A resource reload with one shader file of the mod replaced, as a resource pack would. */
    private static void reloadWith(String file, UnaryOperator<String> edit) throws IOException {
        String path = "assets/pelsara/shaders/core/" + file;
        // Only this one path is served from the patched bytes; every other resource falls through
        // to the saved loader, which the finally block restores even if the reload throws.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        String text;
        try (InputStream in = cl.getResourceAsStream(path)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String edited = edit.apply(text);
        // An edit whose search text did not match would leave the shader unchanged and test
        // nothing.
        assertNotEquals(text, edited);
        byte[] patched = edited.getBytes(StandardCharsets.UTF_8);
        Thread.currentThread().setContextClassLoader(new ClassLoader(cl) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return name.equals(path) ? new ByteArrayInputStream(patched) : super.getResourceAsStream(name);
            }
        });
        try {
            Loader.reload();
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    @Test
    @Order(1)
    void gpuModeDrawsTheWavingClothThroughTheShader() {
        FlagWorld.assembled(3, 2, true);
        assertTrue(FlagGpu.useGpu());
        // In GPU mode nothing goes to the solid sheet; the cloth appears only in the pixels.
        assertTrue(cloth(frame()).isEmpty());
        BufferedImage a = Gpu.readPixels();
        assertTrue(FlagGpu.useGpu());
        int[] n = drawn(a);
        assertTrue(n[0] > 1000);
        // No pixel outside the padded box may be drawn.
        assertEquals(0, n[1]);
        assertTrue(shades(a) > 1);

        Game.tick(20);
        frame();
        // After 20 ticks more than 100 pixels differ, so the wave moves on the GPU too.
        assertTrue(changed(a, Gpu.readPixels()) > 100);
        assertTrue(FlagGpu.useGpu());
    }

    @Test
    @Order(2)
    void shaderWithoutAColourAttributeDisablesTheGpuPathAndTheFrameFallsBack() throws IOException {
        FlagWorld.assembled(3, 2, true);
        // The vertex shader loses its a_col input, yet useGpu stays true until the first frame
        // tries to draw; that frame then falls back to CPU vertices.
        reloadWith("flag.vsh", s -> s.replace("in vec3 a_col;", "const vec3 a_col = vec3(1.0);"));
        assertTrue(FlagGpu.useGpu());
        assertFalse(cloth(frame()).isEmpty());
        assertFalse(FlagGpu.useGpu());
    }

    @Test
    @Order(3)
    void glErrorOnTheFirstDrawDisablesTheGpuPathAndTheFrameFallsBack() throws IOException {
        FlagWorld.assembled(3, 2, true);
        // The Mode uniform's count drops from 4 to 1, so the first GPU draw raises a GL error and
        // the path is turned off in that frame.
        reloadWith("flag.json", s -> s.replace("\"Mode\", \"type\": \"float\", \"count\": 4", "\"Mode\", \"type\": \"float\", \"count\": 1"));
        assertTrue(FlagGpu.useGpu());
        assertFalse(cloth(frame()).isEmpty());
        assertFalse(FlagGpu.useGpu());
    }

    @Test
    @Order(4)
    void shadersRegisterOnAReloadWithAContextAndWithoutOneFailAndTheClothIsDrawnOnTheCpu() {
        FlagWorld.assembled(3, 2, true);
        Loader.reload();
        assertTrue(FlagGpu.useGpu());
        // With the context closed, the next reload cannot register the shaders, and the cloth is
        // still drawn on the CPU.
        Gpu.close();
        Loader.reload();
        assertFalse(FlagGpu.useGpu());
        Frames.camera(EYE, 90, 10);
        assertFalse(cloth(Frames.render(0)).isEmpty());
    }
}
