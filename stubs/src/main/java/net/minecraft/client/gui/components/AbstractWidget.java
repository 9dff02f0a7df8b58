// Stand-in for a GUI widget (host stand-in, not the real code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    protected int width, height;
    protected boolean isHovered;
    private int x, y;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;
    private Vector3f drawnCenter;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { // x
        return x;
    }

    public int m_252907_() { // y
        return y;
    }

    public void m_253211_(int y) { // set y
        this.y = y;
    }

    public int m_5711_() { // width
        return width;
    }

    public int m_93694_() { // height
        return height;
    }

    public Component m_6035_() { // message
        return message;
    }

    public void m_93666_(Component message) { // set message
        this.message = message;
    }

    public void m_257544_(Tooltip tooltip) { // set tooltip
        this.tooltip = tooltip;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean m_198029_() { // hovered or focused
        return isHovered || focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Where the centre was last drawn, in screen GUI pixels (the pose applied); null before the first draw. */
    public Vector3f drawnCenter() {
        return drawnCenter;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        if (!f_93624_) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        // Recording the drawn centre is an addition of this stub; Minecraft's widget keeps no such
        // field.
        drawnCenter = g.m_280168_().m_85850_().m_252922_().transformPosition(new Vector3f(x + width / 2f, y + height / 2f, 0));
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick); // draw the widget

    public void onClick(double mouseX, double mouseY) {
    }

    public void m_7691_(double mouseX, double mouseY) { // released after a click
    }

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
    }

    protected boolean m_7972_(int button) { // a button that clicks this widget
        return button == 0;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_7972_(button) || !isMouseOver(mouseX, mouseY)) return false;
        // No click sound is played before onClick here, unlike Minecraft, which plays the
        // button-down sound on every accepted click.
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!m_7972_(button)) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!m_7972_(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }
}
