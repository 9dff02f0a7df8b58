// Stand-in for Minecraft's ColorResolver (host stand-in, not the real code).
package net.minecraft.world.level;

/** Biome-dependent colour at a column; the stand-in has one plain biome, so only x and z count. */
@FunctionalInterface
public interface ColorResolver {
    int color(double x, double z);
}
