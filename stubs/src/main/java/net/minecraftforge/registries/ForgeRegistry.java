// Stand-in for Forge's registry store (host stand-in, not the real code).
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    /** defaultKey: the entry unknown ids resolve to, or null. */
    public ForgeRegistry(ResourceLocation name, ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /**
     * Forge refuses entries once its registries are frozen, but this stub never locks.
     */
    @Override
    public void register(ResourceLocation key, V value) {
        if (byId.containsKey(key)) throw new IllegalStateException("Duplicate id " + key + " in " + name);
        if (byValue.containsKey(value)) throw new IllegalStateException("Registered twice in " + name + ": " + key);
        byId.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        V v = byId.get(key);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }

    /**
     * This gives null for an unregistered value, even where the registry has a default key.
     */
    @Override public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override public boolean containsKey(ResourceLocation key) { return byId.containsKey(key); }

    @Override public Set<Map.Entry<ResourceLocation, V>> getEntries() { return Collections.unmodifiableMap(byId).entrySet(); }
}
