// Stand-in for Forge's IForgeRegistry (host stand-in, not the real code).
package net.minecraftforge.registries;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    /** Unknown ids give the registry's default (air for blocks and items), else null. */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Set<Map.Entry<ResourceLocation, V>> getEntries();
}
