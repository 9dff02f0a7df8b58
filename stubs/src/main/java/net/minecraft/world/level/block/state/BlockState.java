// Stand-in for Minecraft's BlockState (host stand-in, not the real code).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with values for its properties. Each combination exists once, so states compare by identity. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<?, ?> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
        this.definition = definition;
    }

    /** setValue: the state that differs from this one only in the given property. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        BlockState s = definition.table.get(m);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        return s;
    }

    /** getValue. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    /** getBlock. */
    public Block m_60734_() { return block; }

    /** is(block). */
    public boolean m_60713_(Block b) { return block == b; }

    /** is(tag). */
    public boolean m_204336_(TagKey<Block> tag) { return block.properties().tags.contains(tag); }

    /** isAir. */
    public boolean m_60795_() { return block.properties().air; }

    /** canBeReplaced: air, fluids and the like give way to a placed block. */
    public boolean m_247087_() { return block.properties().replaceable; }

    /** getRenderShape. */
    public RenderShape m_60799_() { return block.properties().renderShape; }

    /** getFluidState. */
    public FluidState m_60819_() { return block.properties().fluid; }

    /** getShape. */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos); }

    /** canOcclude: hides what lies behind it. */
    public boolean m_60815_() { return !block.properties().noOcclusion && m_60799_() == RenderShape.MODEL; }

    /** isSolidRender: an opaque full cube. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return m_60815_() && Block.m_49916_(m_60808_(level, pos));
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        return block + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
