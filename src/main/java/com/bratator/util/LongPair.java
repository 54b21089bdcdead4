/*
 * Mutable pair of longs usable as a hash key, equal to another pair when both values match. The
 * hash is computed lazily and cached in hashcode_, where 0 means not yet computed. Every setter
 * resets the cache so that a changed pair rehashes. Each accessor and setter exists under two
 * names.
 */
package com.bratator.util;

public class LongPair implements Cloneable {
    private long[] array_ = new long[2];
    private int    hashcode_;

    public LongPair(long n1, long n2) {
        array_[0] = n1;
        array_[1] = n2;
    }

    public long getFirst() {
        return array_[0];
    }

    public long getSecond() {
        return array_[1];
    }

    public void setFirst(long n) {
        array_[0] = n;
        hashcode_ = 0;
    }

    public void setSecond(long n) {
        array_[1] = n;
        hashcode_ = 0;
    }

    public long get1st() {
        return array_[0];
    }

    public long get2nd() {
        return array_[1];
    }

    public void set1st(long n) {
        array_[0] = n;
        hashcode_ = 0;
    }

    public void set2nd(long n) {
        array_[1] = n;
        hashcode_ = 0;
    }

    public int hashCode() {
        if (hashcode_ == 0) {
            // For (1, 2): 17*37+1 = 630, then 630*37+2 = 23312. A hash that comes out as 0 is
            // simply recomputed on every call.
            int result = 17;
            result = 37*result +(int)(array_[0] ^ (array_[0]>>>32));
            result = 37*result +(int)(array_[1] ^ (array_[1]>>>32));
            hashcode_ = result;
        }
        return hashcode_;
    }

    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof LongPair))
            return false;
        LongPair pair = (LongPair)obj;
        return array_[0] == pair.array_[0] &&
               array_[1] == pair.array_[1];
    }

    protected Object clone()
        throws CloneNotSupportedException {
        LongPair pair = (LongPair)super.clone();
        // Copies the array so setters on the clone leave this pair untouched; the copied cached
        // hash stays valid because the values match.
        pair.array_ = array_.clone();
        return pair;
    }
}
