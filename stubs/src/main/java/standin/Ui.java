// Stand-in driver for what the game does with screens: opening, ticking, drawing, mouse and keyboard input (host stand-in, not the real code).
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

import org.joml.Vector3f;

/** Mouse positions are GUI pixels; modifiers are GLFW's bits (1 Shift, 2 Ctrl, 4 Alt). */
public final class Ui {
    private static double mouseX, mouseY;
    private static int held = -1;
    private static int mods;

    private Ui() {}

    private static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    public static Screen screen() {
        return mc().f_91080_;
    }

    /** Sets the window's GUI size and scale; an open screen is set up again at the new size, as on a resize. */
    public static void size(int width, int height, double guiScale) {
        Window w = mc().m_91268_();
        w.guiWidth = width;
        w.guiHeight = height;
        w.guiScale = guiScale;
        if (screen() != null) screen().init(mc(), width, height);
    }

    /** Opens a screen at a GUI size (the GUI scale stays). */
    public static <S extends Screen> S open(S screen, int width, int height) {
        Window w = mc().m_91268_();
        w.guiWidth = width;
        w.guiHeight = height;
        mc().m_91152_(screen);
        return screen;
    }

    /** Opens the config screen a mod registered for the mods list, over the given parent. */
    public static Screen openModConfig(Screen parent) {
        ConfigScreenHandler.ConfigScreenFactory f = ModLoadingContext.get().getExtension(ConfigScreenHandler.ConfigScreenFactory.class);
        if (f == null) throw new IllegalStateException("no config screen registered");
        Screen s = f.screenFunction().apply(mc(), parent);
        mc().m_91152_(s);
        return s;
    }

    public static void tick(int times) {
        for (int i = 0; i < times && screen() != null; i++) screen().tick();
    }

    /** Draws the open screen at the window size over a cleared (black) frame, mouse where it last was. */
    public static BufferedImage render() {
        Window w = mc().m_91268_();
        BufferedImage img = new BufferedImage(w.width(), w.height(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(img, w.guiScale, new MultiBufferSource.BufferSource());
        g.m_280509_(0, 0, w.guiWidth, w.guiHeight, 0xFF000000);
        if (screen() != null) screen().m_88315_(g, (int) mouseX, (int) mouseY, 0f);
        g.m_280262_();
        return img;
    }

    public static BufferedImage savePng(Path file) throws IOException {
        BufferedImage img = render();
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(img, "png", file.toFile());
        return img;
    }

    /** Holds modifier keys (GLFW bits) for the input that follows, until changed; 0 lets go. */
    public static void hold(int modifiers) {
        mods = modifiers;
        Window w = mc().m_91268_();
        w.heldKeys.removeAll(List.of(340, 341, 342));
        if ((modifiers & 1) != 0) w.heldKeys.add(340);
        if ((modifiers & 2) != 0) w.heldKeys.add(341);
        if ((modifiers & 4) != 0) w.heldKeys.add(342);
    }

    public static boolean press(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        held = button;
        return screen() != null && screen().m_6375_(x, y, button);
    }

    public static boolean release(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        held = -1;
        return screen() != null && screen().m_6348_(x, y, button);
    }

    /** Moves the mouse to x, y; with a button held the screen gets a drag by the distance moved. */
    public static boolean move(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        return held >= 0 && screen() != null && screen().m_7979_(x, y, held, dx, dy);
    }

    /** Press at the start, moves in steps to the end, release there. */
    public static void drag(double x0, double y0, double x1, double y1, int button, int steps) {
        press(x0, y0, button);
        for (int i = 1; i <= steps; i++) move(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        release(x1, y1, button);
    }

    public static boolean click(double x, double y, int button) {
        boolean taken = press(x, y, button);
        release(x, y, button);
        return taken;
    }

    public static boolean scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        return screen() != null && screen().m_6050_(x, y, delta);
    }

    /** A key press (GLFW key code) with modifiers held for it. */
    public static boolean key(int keyCode, int modifiers) {
        int before = mods;
        hold(modifiers);
        try {
            return screen() != null && screen().m_7933_(keyCode, 0, modifiers);
        } finally {
            hold(before);
        }
    }

    public static boolean key(int keyCode) {
        return key(keyCode, mods);
    }

    /** Types text: for each character its key press (letters, digits, space, '.', '-', ','), then the character. */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen() == null) return;
            char k = Character.toUpperCase(c);
            if (k >= 'A' && k <= 'Z' || k >= '0' && k <= '9' || " .-,".indexOf(k) >= 0) {
                screen().m_7933_(k, 0, mods);
                if (screen() == null) return;
            }
            screen().charTyped(c, mods);
        }
    }

    /** Escape, as a player closes a screen. */
    public static void close() {
        key(256, 0);
    }

    public static List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        if (screen() != null) for (GuiEventListener c : screen().m_6702_()) if (c instanceof AbstractWidget w) out.add(w);
        return out;
    }

    /**
     * The widget whose message is the text (a translation key is looked up first), else the first whose
     * message starts with it, up to the first %s of a looked-up text; null if none.
     */
    public static AbstractWidget find(String text) {
        String t = Language.m_128107_().getOrDefault(text);
        String head = t.indexOf('%') >= 0 ? t.substring(0, t.indexOf('%')) : t;
        AbstractWidget prefix = null;
        for (AbstractWidget w : widgets()) {
            String m = w.m_6035_().getString();
            if (m.equals(t)) return w;
            if (prefix == null && !head.isEmpty() && m.startsWith(head)) prefix = w;
        }
        return prefix;
    }

    /** Draws a frame, then clicks the middle of the widget where it was drawn. */
    public static boolean click(AbstractWidget w, int button) {
        render();
        Vector3f c = w.drawnCenter() != null ? w.drawnCenter()
                : new Vector3f(w.m_252754_() + w.m_5711_() / 2f, w.m_252907_() + w.m_93694_() / 2f, 0);
        return click(c.x, c.y, button);
    }

    public static boolean click(String text) {
        AbstractWidget w = find(text);
        if (w == null) throw new IllegalArgumentException("no widget reads " + text);
        return click(w, 0);
    }

    /** Sounds played so far, oldest first. */
    public static List<SimpleSoundInstance> sounds() {
        return mc().m_91106_().played();
    }
}
