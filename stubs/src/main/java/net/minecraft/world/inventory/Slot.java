// Stand-in for Minecraft's menu Slot (host stand-in, not the real code).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One container slot shown at (x, y) in a menu. */
public class Slot {
    public final Container container;
    private final int slot;
    /** index: position in the menu's slot list. */
    public int f_40219_;
    /** x and y in the menu's frame. */
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public int getContainerSlot() { return slot; }

    /** getItem. */
    public ItemStack m_7993_() { return container.getItem(slot); }

    /** hasItem. */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    /** set. */
    public void m_5852_(ItemStack stack) {
        container.setItem(slot, stack);
        m_6654_();
    }

    /** setByPlayer. */
    public void m_269060_(ItemStack stack) { m_5852_(stack); }

    /** setChanged. */
    public void m_6654_() { container.m_6596_(); }

    /** mayPlace. */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** getMaxStackSize. */
    public int m_6641_() { return container.m_6893_(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.getMaxStackSize()); }

    /** isActive. */
    public boolean m_6659_() { return true; }

    /** onTake. */
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }

    public ItemStack remove(int count) { return container.removeItem(slot, count); }
}
