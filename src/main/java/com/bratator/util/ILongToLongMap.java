/*
 * Declares a long-to-long map. LongToLongMap's putAll and merge pair keys()[i] with getByIndex(i),
 * so implementations must keep keys and values aligned by index.
 */
package com.bratator.util;

public interface ILongToLongMap extends Cloneable {
    public void put(long key, long value);
    public void putAll(ILongToLongMap that);
    public void merge(ILongToLongMap that);
    public long get(long key);
    public void remove(long key);
    public long[] keys();
    public long getByIndex(int i);
    public void clear();
    public int size();
    public boolean isEmpty();
    public Object clone();
}
