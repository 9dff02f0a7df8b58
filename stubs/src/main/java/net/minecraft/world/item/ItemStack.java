// Stand-in for Minecraft's ItemStack (host stand-in, not the real code).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A count of one item, with an optional NBT tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** getItem. */
    public Item m_41720_() { return item == null ? Items.f_41852_ : item; }

    /** isEmpty. */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    /** getCount. */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void setCount(int n) { count = n; }

    public void grow(int n) { count += n; }

    public void shrink(int n) { count -= n; }

    /** Takes up to n items off into a new stack. */
    public ItemStack split(int n) {
        n = Math.min(n, m_41613_());
        ItemStack out = m_41777_();
        out.count = n;
        shrink(n);
        return out;
    }

    /** copy. */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    /** is(item). */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    /** hasTag. */
    public boolean m_41782_() { return tag != null && !tag.isEmpty(); }

    /** getTag. */
    @Nullable
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** The enchantment shine, as the item decides. */
    public boolean hasFoil() { return m_41720_().m_5812_(this); }

    /**
     * The name comes only from the item's translation key; the game's getHoverName shows a custom
     * name stored in the stack's tag first.
     */
    public Component getHoverName() { return Component.m_237115_(m_41720_().getDescriptionId()); }

    /** The tooltip: the name, then the item's own lines. */
    public List<Component> getTooltipLines(@Nullable Level level, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Only the name and the item's own lines are gathered; the game's tooltip also adds
        // enchantment, attribute and other lines from the stack.
        lines.add(getHoverName());
        m_41720_().m_7373_(this, level, lines, flag);
        return lines;
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
