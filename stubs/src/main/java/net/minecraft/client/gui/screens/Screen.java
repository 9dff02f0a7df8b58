// Stand-in for a GUI screen (host stand-in, not the real code): widgets, focus and the game's input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_;       // the client
    public int f_96543_, f_96544_;      // width, height in GUI pixels
    protected Font f_96547_;            // font
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Minecraft getMinecraft() {
        return f_96541_;
    }

    /** Sets the screen up at a size: drops its widgets, runs its init, then posts ScreenEvent.Init.Post on the FORGE bus. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    protected void m_7856_() { // init: add the widgets
    }

    protected void m_232761_() { // rebuild the widgets
        m_169413_();
        setFocused(null);
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) { // add a drawn, clickable widget
        children.add(widget);
        return widget;
    }

    protected void m_169413_() { // remove every widget
        children.clear();
    }

    public List<GuiEventListener> m_6702_() { // children
        return children;
    }

    public void tick() {
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render: widgets, then a hovered widget's tooltip
        for (GuiEventListener c : List.copyOf(children)) if (c instanceof AbstractWidget w) w.m_88315_(g, mouseX, mouseY, partialTick);
        for (GuiEventListener c : children) {
            if (c instanceof AbstractWidget w && w.isHovered() && w.tooltip() != null) {
                g.renderTooltip(f_96547_, w.tooltip().lines(f_96547_), mouseX, mouseY);
                break;
            }
        }
    }

    public void m_280273_(GuiGraphics g) { // dimmed background
        g.fillGradient(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    public void m_7379_() { // close: back to the game
        f_96541_.m_91152_(null);
    }

    public void m_7861_() { // removed from view
    }

    public boolean m_7043_() { // pauses a single-player game
        return true;
    }

    public static boolean m_96637_() { // Ctrl held
        return held(341) || held(345);
    }

    public static boolean m_96638_() { // Shift held
        return held(340) || held(344);
    }

    public static boolean m_96639_() { // Alt held
        return held(342) || held(346);
    }

    private static boolean held(int key) {
        return Minecraft.m_91087_().m_91268_().isKeyDown(key);
    }

    public GuiEventListener m_7222_() { // focused child
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public boolean m_7282_() { // dragging with the left button
        return dragging;
    }

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener c : children) if (c.isMouseOver(mouseX, mouseY)) return c;
        return null;
    }

    /** The first child that takes the click gets the focus (and the drag, for the left button); a click on nothing clears the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : children) {
            if (c.m_6375_(mouseX, mouseY, button)) {
                setFocused(c);
                if (button == 0) dragging = true;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) { // released: ends the drag, told to the child under the mouse
        dragging = false;
        GuiEventListener c = childAt(mouseX, mouseY);
        return c != null && c.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // dragged: to the focused child
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { // wheel: to the child under the mouse
        GuiEventListener c = childAt(mouseX, mouseY);
        return c != null && c.m_6050_(mouseX, mouseY, delta);
    }

    /** Escape closes the screen; other keys go to the focused child. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }
}
