// Stand-in for Minecraft's block state Property (host stand-in, not the real code).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with its allowed values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    /** The value as written in saved data. */
    public abstract String getName(T value);

    /** The value with the given saved name, or null. */
    public T byName(String s) {
        for (T v : values) if (getName(v).equals(s)) return v;
        return null;
    }

    @Override public String toString() { return name + values; }
}
