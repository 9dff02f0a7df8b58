// Stand-in for Minecraft's player Inventory (host stand-in, not the real code).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 slots (0..8 the hotbar, 9..35 the main inventory) and the off hand. */
public class Inventory implements Container {
    public final Player f_35978_;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public ItemStack offhand = ItemStack.f_41583_;
    /** The selected hotbar slot. */
    public int selected;

    public Inventory(Player player) { this.f_35978_ = player; }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    public ItemStack getSelected() { return items.get(selected); }

    /** Adds a stack: first onto matching stacks, then into empty slots. False when some is left over. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            ItemStack in = items.get(i);
            if (in.m_41619_() || !ItemStack.isSameItemSameTags(in, stack)) continue;
            int n = Math.min(stack.m_41613_(), Math.min(m_6893_(), in.getMaxStackSize()) - in.m_41613_());
            if (n > 0) {
                in.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++)
            if (items.get(i).m_41619_()) items.set(i, stack.split(Math.min(stack.m_41613_(), stack.getMaxStackSize())));
        return stack.m_41619_();
    }
}
