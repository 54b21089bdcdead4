/*
 * Map from long keys to long values with the same sorted parallel-array layout: keys_ stays
 * ascending and values_[i] belongs to keys_[i]. put and putAll overwrite, while merge ORs into
 * existing values. Every insert or removal reallocates both arrays. get answers -1 for an absent
 * key, so a stored -1 cannot be told apart from a miss.
 */
package com.bratator.util;

import java.util.Arrays;

public class LongToLongMap implements ILongToLongMap {
    private long[] keys_ = new long[0];
    private long[] values_ = new long[0];

    public void put(long key, long value) {
        int pos = Arrays.binarySearch(keys_, key);
        if (pos >= 0) values_[pos] = value;
        else {
            // From binarySearch's -(insertionPoint)-1; e.g. keys_ [10, 20] with key 30 gives -3,
            // so pos is 2 and the key is appended at the end.
            pos = - pos - 1;
            keys_ = insert(keys_, pos, key);
            values_ = insert(values_, pos, value);
        }
    }

    public void putAll(ILongToLongMap that) {
        long[] keys = that.keys();
        int n = keys.length;
        for(int i = 0; i < n; i++) {
            put(keys[i], that.getByIndex(i));
        }
    }

    public void merge(ILongToLongMap that) {
        long[] keys = that.keys();
        int n = keys.length;
        for(int i = 0; i < n; i++) {
            int pos = Arrays.binarySearch(keys_, keys[i]);
            // Bits accumulate: an existing 0x0F merged with 0xF0 becomes 0xFF.
            if (pos >= 0) values_[pos] |= that.getByIndex(i);
            else {
                pos = - pos - 1;
                keys_ = insert(keys_, pos, keys[i]);
                values_ = insert(values_, pos, that.getByIndex(i));
            }
        }
    }

    public long get(long key) {
        int pos = Arrays.binarySearch(keys_, key);
        return pos >= 0 ? values_[pos] : -1;
    }

    public void remove(long key) {
        int pos = Arrays.binarySearch(keys_, key);
        if (pos >= 0) {
            keys_ =  remove(keys_, pos);
            values_ = remove(values_, pos);
        }
    }

    public long[] keys() {
        // The live array, not a copy; changing its contents changes the map and may break the
        // sorted order binary search needs.
        return keys_;
    }

    public long getByIndex(int pos) {
        return values_[pos];
    }

    public void clear() {
        keys_ = new long[0];
        values_ = new long[0];
    }

    public int size() {
        return keys_.length;
    }

    public boolean isEmpty() {
        return keys_.length == 0;
    }

    public int hashCode() {
        int result = 17;
        // Uses array contents only, keeping the hash consistent with equals.
        result = 37*result + longArrayHash(keys_);
        result = 37*result + longArrayHash(values_);
        return result;
    }

    public Object clone() {
        LongToLongMap result = new LongToLongMap();
        // Copies both arrays so later changes to either map leave the other alone.
        result.keys_ = keys_.clone();
        result.values_ = values_.clone();
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Only another LongToLongMap can compare equal.
        if (!(obj instanceof LongToLongMap))
            return false;
        LongToLongMap lm = (LongToLongMap) obj;
        return Arrays.equals(keys_, lm.keys_) && Arrays.equals(values_, lm.values_);
    }

    private static final long[] insert(long[] src, int pos, long key) {
        long[] dst = new long[src.length+1];
        System.arraycopy(src, 0, dst, 0, pos);
        dst[pos] = key;
        System.arraycopy(src, pos, dst, pos+1, src.length-pos);
        return dst;
    }
    
    private static final long[] remove(long[] src, int pos) {
        // pos must be an existing index; removing the only entry leaves an empty array.
        long[] dst = new long[src.length-1];
        System.arraycopy(src, 0, dst, 0, pos);
        System.arraycopy(src, pos+1, dst, pos, src.length-pos-1);
        return dst;        
    }
    
    private static final int longArrayHash(long[] a) {
        int result = 17;
        int n = a.length;
        for(int i = 0; i < n; i++) {
            result = 37*result +(int)(a[i] ^ (a[i]>>>32));
        }
        
        return result;
    }      
}
