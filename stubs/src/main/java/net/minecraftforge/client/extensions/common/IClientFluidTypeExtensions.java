// Stand-in for the host's client fluid extensions (host stand-in, not the real code).
package net.minecraftforge.client.extensions.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;

/** How a fluid is drawn: its still texture and tint. */
public interface IClientFluidTypeExtensions {
    /** Water colour of the stand-in's one plain biome. */
    int WATER_COLOR = 0x3F76E4;

    ResourceLocation getStillTexture();

    /** ARGB tint at a position; white by default. */
    default int getTintColor(FluidState state, BlockAndTintGetter level, BlockPos pos) {
        return -1;
    }

    static IClientFluidTypeExtensions of(FluidState state) {
        ResourceLocation still = new ResourceLocation("minecraft", "block/" + state.type().name() + "_still");
        if (!state.m_205070_(FluidTags.f_13131_)) return () -> still;
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return still;
            }

            @Override
            public int getTintColor(FluidState s, BlockAndTintGetter level, BlockPos pos) {
                return 0xFF000000 | level.m_6171_(pos, (x, z) -> WATER_COLOR);
            }
        };
    }
}
