// Stand-in for Minecraft's FluidState (host stand-in, not the real code).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/** A fluid and its amount, 0 (none) to 8 (a source). */
public record FluidState(Fluid type, int amount) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, 0);

    /** isEmpty. */
    public boolean m_76178_() { return type == Fluid.EMPTY; }

    /** is(tag). */
    public boolean m_205070_(TagKey<Fluid> tag) { return type.tags().contains(tag); }

    /** getHeight: the surface height within the block. */
    public float m_76155_(BlockGetter level, BlockPos pos) { return amount / 9f; }
}
