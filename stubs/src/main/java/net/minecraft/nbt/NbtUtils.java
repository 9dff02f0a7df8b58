// Stand-in for Minecraft's NbtUtils (host stand-in, not the real code).
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    /** writeBlockState: the block's id under Name and its property values under Properties. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        tag.putString("Name", String.valueOf(id));
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), ((Property) p).getName((Comparable) v)));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** readBlockState: an unknown block gives air, unknown or bad property values keep the default. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = new ResourceLocation(tag.getString("Name"));
        Block block = blocks.get(id).orElse(null);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property<?> p : block.getStateDefinition().getProperties())
            if (props.m_128441_(p.getName())) state = with(state, p, props.getString(p.getName()));
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String name) {
        T v = p.byName(name);
        // A value the property does not know keeps the state unchanged and logs nothing, where
        // Minecraft also logs a warning.
        return v == null ? state : state.m_61124_(p, v);
    }

    private NbtUtils() {}
}
