// Stand-in for Minecraft's Fluid (host stand-in, not the real code).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

/** A kind of fluid with its tags. */
public record Fluid(String name, Set<TagKey<Fluid>> tags) {
    public static final Fluid EMPTY = new Fluid("empty", Set.of());
    public static final Fluid WATER = new Fluid("water", Set.of(FluidTags.f_13131_));
}
