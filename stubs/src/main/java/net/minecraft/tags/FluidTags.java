// Stand-in for Minecraft's fluid tags (host stand-in, not the real code).
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /** Water. */
    public static final TagKey<Fluid> f_13131_ =
        TagKey.create(ResourceKey.registryKey(new ResourceLocation("fluid")), new ResourceLocation("water"));

    private FluidTags() {}
}
