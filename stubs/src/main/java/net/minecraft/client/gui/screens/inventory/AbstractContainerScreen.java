// Stand-in for a screen over a container menu (host stand-in, not the real code): slots drawn as placeholders, hovered slot, closing.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;          // menu
    protected int f_97726_ = 176;        // image width
    protected int f_97727_ = 166;        // image height
    protected int f_97735_, f_97736_;    // left, top
    protected Slot f_97734_;             // slot under the mouse at the last render

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override
    protected void m_7856_() { // centres the image
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void tick() {
        super.tick();
        m_181908_();
    }

    protected void m_181908_() { // tick while open
    }

    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY); // background

    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) { // labels, relative to the image
        g.m_280649_(f_96547_, f_96539_.m_7532_(), 8, 6, 0x404040, false);
    }

    /** Background, widgets, then the active slots (a placeholder square per item) and the labels; finds the hovered slot. */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        f_97734_ = slotAt(mouseX, mouseY);
        for (Slot s : f_97732_.f_38839_) {
            if (!s.m_6659_()) continue;
            int x = f_97735_ + s.f_40220_, y = f_97736_ + s.f_40221_;
            if (s.m_6657_()) g.m_280509_(x, y, x + 16, y + 16, GuiGraphics.BLIT_PLACEHOLDER);
            if (s == f_97734_) g.m_280509_(x, y, x + 16, y + 16, 0x80FFFFFF);
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot s : f_97732_.f_38839_) {
            int x = f_97735_ + s.f_40220_, y = f_97736_ + s.f_40221_;
            if (s.m_6659_() && mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) return s;
        }
        return null;
    }

    /** A click no widget takes goes to the slot under the mouse (Shift moves the stack), as the game sends it to the server. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot s = slotAt(mouseX, mouseY);
        if (s == null || button > 1) return false;
        standin.Game.clickSlot(s.f_40219_, button, m_96638_());
        return true;
    }

    /** The hovered slot's item name. */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) { // tooltip
        if (f_97734_ != null && f_97734_.m_6657_()) {
            g.renderTooltip(f_96547_, List.of(f_97734_.m_7993_().getHoverName().m_7532_()), mouseX, mouseY);
        }
    }

    /** The inventory key closes the screen as well. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (!f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) return false;
        m_7379_();
        return true;
    }

    /** The player closes the menu (the server's copy too), then the screen goes. */
    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.closeContainer();
        super.m_7379_();
    }

    @Override
    public void m_7861_() { // removed: the client's copy of the menu is let go
        if (f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
    }
}
