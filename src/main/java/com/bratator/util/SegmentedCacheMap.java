/*
 * Spreads keys over a fixed array of CacheMap segments chosen from each key's hash code, so put,
 * get and remove each reach exactly one segment, while clear and the debug dump walk all of them.
 * The constructor builds every segment with the same maxUnits and evictPediod values, and the
 * segments are never replaced afterwards.
 */
package com.bratator.util;

import java.io.PrintStream;

public class SegmentedCacheMap<K,V> {

    //-----------------
    //       CTOR
    //-----------------

    public SegmentedCacheMap(String name
            ,int length
            ,int maxUnits
            ,int evictPediod) {

        if (length <= 0)
            throw new IllegalArgumentException("length <= 0");

        if (maxUnits <= 0)
            throw new IllegalArgumentException("maxUnits <= 0");

        // Zero is accepted here; only a negative period is rejected.
        if (evictPediod < 0)
            throw new IllegalArgumentException("evictPediod <= 0");

        name_ = name;
        length_ = length;
        // Java cannot create an array of a parameterized type directly, so a raw CacheMap array is
        // created and cast.
        maps_ = (CacheMap<K,V>[])new CacheMap[length_];
        for (int i = 0; i < length_; i++)
            maps_[i] = new CacheMap<K,V>(maxUnits, evictPediod);
    }


    //-----------------
    //     PUBLIC
    //-----------------

    public void put(K key, V value) {

        maps_[index(key)].put(key, value);
    }

    public V get(K key) {
        return maps_[index(key)].get(key);
    }

    public void remove(K key) {
        maps_[index(key)].remove(key);
    }

    public void clear() {
        for (CacheMap<K,V> map: maps_)
            map.clear();
    }


    // DEBUG stuff
    public void dumpEfficienty(PrintStream out) {

        out.println("");
        out.println("  Segmented Cache Map: " + name_);

        for (int i = 0; i < length_; i++) {
            CacheMap<K,V> map = maps_[i];
            // The counts are read from each segment separately, so the dump shows how evenly keys
            // spread over the segments.
            int gets = map.countGets();
            int puts = map.countPuts();

            out.println("    map: " + i + " gets: " + gets +
                    " puts: " + puts);
        }
    }



    //-----------------
    //    PRIVATE
    //-----------------

    private int index(K key) {
        // The remainder is taken before abs, so a negative hash still lands in range: hash -7 with
        // length 4 gives -7 % 4 = -3, and abs gives 3. A null key throws NullPointerException from
        // hashCode.
        return Math.abs(key.hashCode() % length_);
    }

    private String name_;

    private int length_;
    private CacheMap<K,V>[] maps_;

}
