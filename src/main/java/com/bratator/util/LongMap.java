/*
 * Wraps a TreeMap, boxing keys inside and handing them back as primitives; keyIterator walks the
 * live key set, so its remove deletes the entry from the map.
 */
package com.bratator.util;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * A map from long keys; keyIterator() gives the keys in ascending order.
 */
public class LongMap<V> {
    private TreeMap<Long, V> map_ = new TreeMap<Long, V>();

    public V get(long key) {
        return map_.get(key);
    }

    public V put(long key, V value) {
        return map_.put(key, value);
    }

    public ILongIterator keyIterator() {
        final Iterator<Long> i = map_.keySet().iterator();
        return new ILongIterator() {
            public boolean hasNext() {
                return i.hasNext();
            }

            public long next() {
                // Unboxes each key; no key is null, since put only takes a primitive long.
                return i.next();
            }

            public void remove() {
                i.remove();
            }
        };
    }
}
