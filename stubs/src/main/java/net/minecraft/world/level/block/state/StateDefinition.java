// Stand-in for Minecraft's StateDefinition (host stand-in, not the real code).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of a block: one object per combination of property values. */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final S any;
    final Map<Map<Property<?>, Comparable<?>>, BlockState> table = new HashMap<>();

    @SuppressWarnings("unchecked")
    StateDefinition(Block owner, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) table.put(c, new BlockState(owner, c, this));
        any = (S) table.get(combos.get(0));
    }

    /** any: the first state. */
    public S m_61090_() { return any; }

    public List<Property<?>> getProperties() { return properties; }

    public static class Builder<O, S> {
        private final Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block owner) { this.owner = owner; }

        /** add. */
        public Builder<O, S> m_61104_(Property<?>... props) {
            // Only duplicate names are rejected here; the game's builder also rejects names
            // outside its allowed pattern and properties with fewer than two possible values.
            for (Property<?> p : props) {
                for (Property<?> q : properties)
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException("Duplicate property " + p.getName());
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(owner, properties); }
    }
}
