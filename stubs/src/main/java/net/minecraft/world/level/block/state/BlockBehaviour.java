// Stand-in for Minecraft's BlockBehaviour and its Properties (host stand-in, not the real code).
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What every block shares: the settings it was built with. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.STONE;
        // stand-in settings for the vanilla blocks (the real host expresses these through block classes)
        public boolean air, replaceable, noOcclusion;
        public RenderShape renderShape = RenderShape.MODEL;
        public VoxelShape shape = VoxelShape.BLOCK;
        public FluidState fluid = FluidState.EMPTY;
        public Set<TagKey<Block>> tags = Set.of();

        /** of: fresh default settings. */
        public static Properties m_284310_() { return new Properties(); }

        /** mapColor. */
        public Properties m_284180_(MapColor color) { mapColor = color; return this; }

        /** strength: destroy time and blast resistance. */
        public Properties m_60978_(float strength) {
            destroyTime = explosionResistance = strength;
            return this;
        }

        /** sound. */
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }

        public Properties air() { air = replaceable = true; renderShape = RenderShape.INVISIBLE; shape = VoxelShape.EMPTY; return this; }
        public Properties fluid(FluidState f) { fluid = f; replaceable = true; renderShape = RenderShape.INVISIBLE; shape = VoxelShape.EMPTY; return this; }
        public Properties noOcclusion() { noOcclusion = true; return this; }
        public Properties shape(VoxelShape s) { shape = s; return this; }
        @SafeVarargs
        public final Properties tags(TagKey<Block>... t) { tags = Set.of(t); return this; }
    }
}
