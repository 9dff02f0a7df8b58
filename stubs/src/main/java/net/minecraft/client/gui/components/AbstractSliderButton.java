// Stand-in for a slider (host stand-in, not the real code).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A handle on a 0..1 track: a click or drag puts it under the mouse, the arrow keys nudge it. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_; // value, 0..1

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_(); // update the message

    protected abstract void m_5697_(); // apply the value

    @Override
    public void onClick(double mouseX, double mouseY) {
        moveTo(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        moveTo(mouseX);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 263 && keyCode != 262) return false; // left / right arrow
        moveValue(f_93577_ + (keyCode == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    private void moveTo(double mouseX) {
        moveValue((mouseX - (m_252754_() + 4)) / (width - 8));
    }

    private void moveValue(double v) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, v));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, m_198029_() ? 0xFFFFFFFF : 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF3A3A3A);
        int hx = x + (int) (f_93577_ * (width - 8));
        g.m_280509_(hx, y, hx + 8, y + height, f_93623_ ? 0xFFA0A0A0 : 0xFF606060);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
