// Stand-in for Minecraft's HolderLookup (host stand-in, not the real code).
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
