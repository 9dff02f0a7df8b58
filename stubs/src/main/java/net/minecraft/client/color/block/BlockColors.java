// Stand-in for the host's block tint table (host stand-in, not the real code).
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    /** Foliage colour of the stand-in's one plain biome. */
    public static final int FOLIAGE_COLOR = 0x48B518;
    private static final BlockColor FOLIAGE = (s, level, pos, i) -> level != null && pos != null ? level.m_6171_(pos, (x, z) -> FOLIAGE_COLOR) : FOLIAGE_COLOR;

    public BlockColors() { }

    /** The colour of a block: foliage colour for leaves, else null. */
    private static BlockColor color(Block block) {
        return block instanceof LeavesBlock ? FOLIAGE : null;
    }

    public boolean has(Block block) {
        return color(block) != null;
    }

    /** The tint of a block, or -1 (white) when none is registered. */
    public int m_92577_(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor c = color(state.m_60734_());
        return c == null ? -1 : c.getColor(state, level, pos, tintIndex);
    }
}
