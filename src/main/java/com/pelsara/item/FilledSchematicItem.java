package com.pelsara.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * "Filled Purple Schematic and Quill" — pure item data: its NBT carries a captured
 * FlagSettings compound under the {@link #TAG} key. Has no block-placing behavior of its
 * own. The foil sparkle is shown whenever that compound is present.
 */
public class FilledSchematicItem extends Item {
    /** NBT key under which a captured FlagSettings compound is stored. */
    public static final String TAG = "FlagSettings";

    public FilledSchematicItem(Item.Properties props) { super(props); }

    /** True iff the stack carries a captured settings compound (10 = compound tag type). */
    public static boolean hasSettings(ItemStack stack) {
        // A value stored under TAG with any type other than compound counts as no settings.
        return stack.m_41782_() && stack.m_41783_().m_128425_(TAG, 10);
    }

    /** Drives the item sparkle straight from the data. */
    @Override
    public boolean m_5812_(ItemStack stack) { return hasSettings(stack); }

    /**
     * A filled item without a compound still shows a tooltip, using the empty-variant key.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.m_237115_(hasSettings(stack)
                ? "item.pelsara.filled_purple_schematic.tooltip"
                : "item.pelsara.filled_purple_schematic.tooltip.empty")
                .m_130940_(ChatFormatting.GRAY));
    }
}
