// Stand-in for Minecraft's SimpleContainer (host stand-in, not the real code).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (stack.m_41613_() > m_6893_()) stack.setCount(m_6893_());
        items.set(slot, stack);
        // This calls the Container default, which does nothing, while Minecraft's SimpleContainer
        // notifies its registered listeners here.
        m_6596_();
    }

}
