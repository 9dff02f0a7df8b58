// Stand-in driver for the host's GPU mode: a hidden GLFW window with a GL 3.2 core context (host stand-in, not the real code).
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * Opens the GL context the game would have (under Xvfb with Mesa in CI), with an offscreen framebuffer of
 * width x height that everything draws into, and reads it back as an image.
 */
public final class Gpu {

    private static long window;
    private static int fbo, color, depth, width, height;
    private static final Map<ResourceLocation, Integer> TEXTURES = new HashMap<>();

    private Gpu() {}

    public static boolean isOpen() {
        return window != 0;
    }

    private static void need() {
        if (window == 0) throw new IllegalStateException("GPU mode is not open");
    }

    public static void open() {
        open(854, 480);
    }

    /** Creates the hidden window and context on this thread and binds a width x height framebuffer with depth. */
    public static void open(int w, int h) {
        if (window != 0) return;
        net.minecraft.client.Minecraft.m_91087_().m_91268_().closeHidden(); // a hidden GUI window holds GLFW on its null platform
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW failed to start (no display? run under xvfb-run -a)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long win = GLFW.glfwCreateWindow(w, h, "standin", 0, 0);
        if (win == 0) {
            GLFW.glfwTerminate();
            throw new IllegalStateException("No GL 3.2 core context could be created");
        }
        GLFW.glfwMakeContextCurrent(win);
        GL.createCapabilities();
        window = win;
        width = w;
        height = h;
        fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        color = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, color);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL11.GL_RGBA8, w, h);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, color);
        depth = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depth);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, w, h);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depth);
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            close();
            throw new IllegalStateException("Framebuffer incomplete");
        }
        GL11.glViewport(0, 0, w, h);
        clear(0xFF000000);
    }

    /** Clears colour (ARGB) and depth of the framebuffer. */
    public static void clear(int argb) {
        need();
        GL11.glClearColor((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f);
        GL11.glClearDepth(1.0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    /** The framebuffer as an ARGB image, top row first. */
    public static BufferedImage readPixels() {
        need();
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fbo);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        ByteBuffer buf = BufferUtils.createByteBuffer(width * height * 4);
        GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = ((height - 1 - y) * width + x) * 4;
                img.setRGB(x, y, (buf.get(i + 3) & 255) << 24 | (buf.get(i) & 255) << 16 | (buf.get(i + 1) & 255) << 8 | buf.get(i + 2) & 255);
            }
        }
        return img;
    }

    public static void savePng(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(readPixels(), "png", file.toFile());
    }

    /**
     * The GL texture of a location: the PNG at assets/NS/PATH on the classpath, or a blank white 16 x 16
     * placeholder when there is none (atlases; the light map, which shaders read by texel 0..15).
     */
    public static int texture(ResourceLocation location) {
        return TEXTURES.computeIfAbsent(location, l -> {
            BufferedImage img = null;
            try (InputStream in = Gpu.class.getClassLoader().getResourceAsStream("assets/" + l.m_135827_() + "/" + l.m_135815_())) {
                if (in != null) img = ImageIO.read(in);
            } catch (IOException ignored) {
                // unreadable: the placeholder stands in
            }
            int w = img != null ? img.getWidth() : 16, h = img != null ? img.getHeight() : 16;
            ByteBuffer px = BufferUtils.createByteBuffer(w * h * 4);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = img != null ? img.getRGB(x, y) : 0xFFFFFFFF;
                    px.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
                }
            }
            px.flip();
            int id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            return id;
        });
    }

    /** Destroys the framebuffer, the textures, the context and the window. */
    public static void close() {
        if (window == 0) return;
        for (int id : TEXTURES.values()) GL11.glDeleteTextures(id);
        TEXTURES.clear();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL30.glDeleteFramebuffers(fbo);
        GL30.glDeleteRenderbuffers(color);
        GL30.glDeleteRenderbuffers(depth);
        GL.setCapabilities(null);
        GLFW.glfwMakeContextCurrent(0);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
        GLFWErrorCallback cb = GLFW.glfwSetErrorCallback(null);
        if (cb != null) cb.free();
        window = 0;
        fbo = color = depth = width = height = 0;
    }
}
