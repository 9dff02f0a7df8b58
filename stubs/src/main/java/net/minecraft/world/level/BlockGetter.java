// Stand-in for Minecraft's BlockGetter (host stand-in, not the real code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/** Read access to blocks, block entities and fluids by position, within a build height. */
public interface BlockGetter {
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    /** Lowest buildable y. */
    int m_141937_();

    /** Build height (number of rows). */
    int m_141928_();

    /** One above the highest buildable y. */
    default int m_151558_() { return m_141937_() + m_141928_(); }
}
