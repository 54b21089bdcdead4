/*
 * Declares a long-to-int map. LongToIntMap's putAll and merge walk that.keys() and read each value
 * at the same index through getByIndex, so implementations must keep the two aligned.
 */
package com.bratator.util;

public interface ILongToIntMap extends Cloneable {
    public void put(long key, int value);
    public void putAll(ILongToIntMap that);
    public void merge(ILongToIntMap that);
    public int get(long key);
    public void remove(long key);
    public long[] keys();
    public int getByIndex(int i);
    public void clear();
    public int size();
    public boolean isEmpty();
    public Object clone();
}
