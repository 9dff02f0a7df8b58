// Stand-in for Minecraft's AbstractContainerMenu (host stand-in, not the real code).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Slots over containers, plus the stack the player carries on the cursor. */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    @Nullable
    public MenuType<?> getType() { return menuType; }

    /** addSlot. */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** quickMoveStack: shift-click on a slot; returns what moved, or empty to stop. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid. */
    public abstract boolean m_6875_(Player player);

    /** removed: the menu closes and the carried stack goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) player.giveOrDrop(carried);
        carried = ItemStack.f_41583_;
    }

    /** clearContainer: hands every stack of the container back to the player. */
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.removeItemNoUpdate(i);
            if (!s.m_41619_()) player.giveOrDrop(s);
        }
    }

    /**
     * moveItemStackTo: merges the stack into matching stacks of slots [start, end), then puts the
     * rest into the first empty slot that accepts it. True when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.m_7993_();
                if (in.m_41619_() || !ItemStack.isSameItemSameTags(in, stack)) continue;
                int n = Math.min(stack.m_41613_(), slot.getMaxStackSize(in) - in.m_41613_());
                if (n > 0) {
                    in.grow(n);
                    stack.shrink(n);
                    slot.m_6654_();
                    moved = true;
                }
            }
        }
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            slot.m_5852_(stack.split(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
            moved = true;
            break;
        }
        return moved;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    /**
     * A click on a slot: shift moves the stack (again while the same item keeps moving); a left
     * click (button 0) takes, puts, merges or swaps the whole stack, a right click half or one.
     */
    public void clicked(int index, int button, boolean quickMove, Player player) {
        Slot slot = f_38839_.get(index);
        if (quickMove) {
            for (ItemStack r = m_7648_(player, index); !r.m_41619_() && slot.m_7993_().m_41720_() == r.m_41720_();
                 r = m_7648_(player, index)) {
            }
            return;
        }
        ItemStack in = slot.m_7993_();
        if (carried.m_41619_()) {
            if (in.m_41619_()) return;
            carried = slot.remove(button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2);
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            int n = button == 0 ? carried.m_41613_() : 1;
            if (in.m_41619_()) {
                slot.m_269060_(carried.split(Math.min(n, slot.getMaxStackSize(carried))));
            } else if (ItemStack.isSameItemSameTags(in, carried)) {
                n = Math.min(n, slot.getMaxStackSize(in) - in.m_41613_());
                if (n > 0) {
                    carried.shrink(n);
                    in.grow(n);
                    slot.m_6654_();
                }
            } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                ItemStack c = carried;
                carried = in;
                slot.m_269060_(c);
            }
        }
    }
}
