// Stand-in for Minecraft's Container (host stand-in, not the real code).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item stacks. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Takes up to count items out of a slot. */
    default ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = s.split(count);
        if (s.m_41619_()) setItem(slot, ItemStack.f_41583_);
        m_6596_();
        return out;
    }

    /** Takes the whole stack out of a slot. */
    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.f_41583_);
        return s;
    }

    /** getMaxStackSize: most items one slot holds. */
    default int m_6893_() { return 64; }

    /** setChanged. */
    default void m_6596_() {}
}
