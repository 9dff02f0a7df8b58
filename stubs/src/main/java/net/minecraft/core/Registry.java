// Stand-in for Minecraft's registry type (host stand-in, not the real code).
package net.minecraft.core;

/** Type of a registry; the store itself lives in the world and forge stand-ins. */
public interface Registry<T> {
}
