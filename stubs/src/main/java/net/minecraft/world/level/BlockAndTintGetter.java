// Stand-in for Minecraft's BlockAndTintGetter (host stand-in, not the real code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Blocks plus what drawing them needs: face shade, light and biome tint. */
public interface BlockAndTintGetter extends BlockGetter {
    float m_7717_(Direction dir, boolean shade);

    LevelLightEngine m_5518_();

    int m_6171_(BlockPos pos, ColorResolver resolver);

    /** Light of one layer at a position, 0..15. */
    default int m_45517_(LightLayer layer, BlockPos pos) { return m_5518_().brightness(layer, pos); }
}
