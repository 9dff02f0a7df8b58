// Stand-in for Minecraft's HolderGetter (host stand-in, not the real code).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Finds registry entries by id. */
public interface HolderGetter<T> {
    Optional<T> get(ResourceLocation id);
}
