// Stand-in for Forge's MutableHashedLinkedMap (host stand-in, not the real code).
package net.minecraftforge.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/** Ordered entries whose keys match by a given rule; entries can be put after a given key. */
public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final List<Map.Entry<K, V>> entries = new ArrayList<>();
    private final BiPredicate<K, K> sameKey;

    public MutableHashedLinkedMap(BiPredicate<K, K> sameKey) { this.sameKey = sameKey; }

    /** Appends; a key already present is refused. */
    public void put(K key, V value) {
        if (indexOf(key) >= 0) throw new IllegalArgumentException("Key already present: " + key);
        entries.add(new AbstractMap.SimpleEntry<>(key, value));
    }

    /** Puts the key directly after another; a key already present moves there. */
    public void putAfter(K after, K key, V value) {
        remove(key);
        int i = indexOf(after);
        if (i < 0) throw new IllegalArgumentException("Anchor not present: " + after);
        entries.add(i + 1, new AbstractMap.SimpleEntry<>(key, value));
    }

    public V remove(K key) {
        int i = indexOf(key);
        return i < 0 ? null : entries.remove(i).getValue();
    }

    private int indexOf(K key) {
        for (int i = 0; i < entries.size(); i++) if (sameKey.test(entries.get(i).getKey(), key)) return i;
        return -1;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() { return List.copyOf(entries).iterator(); }
}
