/*
 * Menu for the flagpole base at one position. It has a single-item schematic slot followed by the
 * player's 27 main and 9 hotbar slots. Every slot reports the shared slotsActive flag from the
 * same override, so setSlotsActive switches them together. Stacks set into the schematic slot pass
 * through process(), which on the server swaps a blank schematic for a filled copy of the block
 * entity's exported settings, or imports a filled one's settings. The block entity is looked up
 * again through be() on each use rather than held.
 */
package com.pelsara.menu;

import com.pelsara.ModRegistry;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.item.FilledSchematicItem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** GUI: one schematic slot (placing copies/applies the purple schematic ↔ filled items) */
public class FlagSettingsMenu extends AbstractContainerMenu {
    /**
     * Pixel positions; rows are 18 apart, the main grid starts 18 below INV_TOP and the hotbar 76
     * below it.
     */
    public static final int SCHEM_X = 9, SCHEM_Y = 116, INV_TOP = 154;
    public static final int INV_X = 337, INV_Y = INV_TOP + 18, HOTBAR_Y = INV_TOP + 76;

    private final BlockPos pos;
    private final Player player;
    private final Container schematic = new SimpleContainer(1) { public int m_6893_() { return 1; } };
    /**
     * Starts false, so every slot reports inactive until setSlotsActive(true) is called.
     */
    private boolean slotsActive;

    /** Client entry */
    public FlagSettingsMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The buffer must carry the block position written by the side that opened the menu.
        this(id, inv, buf.m_130135_());
    }

    /** Server entry */
    public FlagSettingsMenu(int id, Inventory inv, BlockPos pos) {
        // The order of adds fixes menu indices: 0 is the schematic slot, 1–27 the main inventory
        // (container indices 9–35), and 28–36 the hotbar (0–8). m_7648_ depends on these ranges.
        super(ModRegistry.FLAG_MENU.get(), id);
        this.pos = pos;
        this.player = inv.f_35978_;

        /* schematic slot */
        m_38897_(new SchematicSlot(schematic, 0, SCHEM_X, SCHEM_Y));

        /* Player inventory */
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new ToggleSlot(inv, c + r * 9 + 9, INV_X + c * 18, INV_Y + r * 18));
        /* Hotbar */
        for (int c = 0; c < 9; c++)
            m_38897_(new ToggleSlot(inv, c, INV_X + c * 18, HOTBAR_Y));
    }

    public BlockPos pos() { return pos; }

    @Nullable
    public FlagpoleBaseBlockEntity be() {
        // A fresh lookup means a removed or replaced block yields null, which process() and
        // m_6875_ treat as failure.
        return player.m_9236_().m_7702_(pos) instanceof FlagpoleBaseBlockEntity b ? b : null;
    }

    /** Toggles whether all slots are active. */
    public void setSlotsActive(boolean active) { this.slotsActive = active; }

    public static boolean isSchematic(ItemStack s) {
        return s.m_150930_(ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.get())
                || s.m_150930_(ModRegistry.FILLED_PURPLE_SCHEMATIC.get());
    }

    /** Runs server-side when a stack is put in the schematic slot: a blank schematic is
     *  swapped for a filled one carrying the flag's settings; a filled schematic applies its
     *  settings to the flag. Returns the stack to keep in the slot. */
    private ItemStack process(ItemStack stack) {
        // Empty stacks and the client side are returned as is, so conversion happens only in the
        // server-side menu.
        if (stack.m_41619_() || player.m_9236_().f_46443_) return stack;
        FlagpoleBaseBlockEntity be = be();
        if (be == null) return stack;

        if (stack.m_150930_(ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.get())) {
            // The returned stack replaces what was placed, so the blank is consumed and a single
            // filled schematic takes its place.
            ItemStack out = new ItemStack(ModRegistry.FILLED_PURPLE_SCHEMATIC.get());
            out.m_41784_().m_128365_(FilledSchematicItem.TAG, be.exportSettings());
            player.m_5661_(Component.m_237115_("pelsara.msg.schem_copied"), true);
            return out;
        }
        if (stack.m_150930_(ModRegistry.FILLED_PURPLE_SCHEMATIC.get())) {
            // A missing or non-compound tag gives null, so ok is false and the invalid message is
            // shown; either way the filled stack stays in the slot.
            CompoundTag t = FilledSchematicItem.hasSettings(stack)
                    ? stack.m_41783_().m_128469_(FilledSchematicItem.TAG) : null;
            boolean ok = t != null && be.importSettings(t);
            player.m_5661_(Component.m_237115_(ok
                    ? "pelsara.msg.schem_applied" : "pelsara.msg.schem_invalid"), true);
        }
        return stack;
    }

    /** Holds a single schematic; anything set into it goes through process(). */
    private final class SchematicSlot extends Slot {
        SchematicSlot(Container c, int i, int x, int y) { super(c, i, x, y); }

        @Override public boolean m_5857_(ItemStack s) { return isSchematic(s); }
        @Override public int m_6641_() { return 1; }
        @Override public boolean m_6659_() { return slotsActive; }

        @Override public void m_5852_(ItemStack newStack) {
            // Runs process() before storing, so the slot ends up holding the converted result
            // rather than the placed stack.
            super.m_5852_(process(newStack));
        }
    }

    private final class ToggleSlot extends Slot {
        ToggleSlot(Container c, int i, int x, int y) { super(c, i, x, y); }
        @Override public boolean m_6659_() { return slotsActive; }
    }

    /** Shift-click: schematic → inventory; inventory → schematic slot if schematic */
    @Override public ItemStack m_7648_(Player p, int index) {
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack s = slot.m_7993_(), copy = s.m_41777_();

        // The schematic slot empties into any of slots 1 to the end. Inventory schematics go to
        // slot 0, and other stacks move between the main slots (1–27) and the hotbar (28–36).
        if (index == 0) {
            if (!m_38903_(s, 1, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (isSchematic(s)) {
            if (!m_38903_(s, 0, 1, false)) return ItemStack.f_41583_;
        } else if (index < 28) {
            if (!m_38903_(s, 28, 37, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(s, 1, 28, false)) return ItemStack.f_41583_;

        if (s.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        // An unchanged count means nothing moved, so empty is returned.
        if (s.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(p, s);
        return copy;
    }

    @Override
    public boolean m_6875_(Player p) {
        // 144 is 12 squared, so the player must be within 12 blocks of the block's centre, and the
        // block entity must still exist.
        return be() != null && p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 144.0;
    }

    @Override
    public void m_6877_(Player p) {
        super.m_6877_(p);
        m_150411_(p, schematic);
    }
}
