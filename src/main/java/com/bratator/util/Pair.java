/*
 * Mutable pair of two values of any types, Serializable when both values are. equals and hashCode
 * treat a null field as matching only another null. Each accessor and setter has two names.
 * compareTo orders by the first value and then the second, but only when all four fields involved
 * are Comparable.
 */
package com.bratator.util;

import java.io.Serializable;

public class Pair<F, S> implements Serializable {
    private F first_;
    private S second_;

    public Pair(F f, S s) {
        first_ = f;
        second_ = s;
    }

    public F getFirst() {
        return first_;
    }

    public S getSecond() {
        return second_;
    }

    public void setFirst(F first) {
        first_ = first;
    }

    public void setSecond(S second) {
        second_ = second;
    }

    public F get1st() {
        return first_;
    }

    public S get2nd() {
        return second_;
    }

    public void set1st(F first) {
        first_ = first;
    }

    public void set2nd(S second) {
        second_ = second;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Pair))
            return false;
        Pair that = (Pair)obj;
        // A null first_ matches only a null first_ in that; otherwise first_.equals decides.
        if(first_ != null) {
            if(!first_.equals(that.first_)) return false;
        } else if(that.first_ != null) {
            return false;
        }
        if(second_ != null) return second_.equals(that.second_);
        return that.second_ == null;
    }

    public int compareTo(Pair<F, S> that) {
        // If any of the four fields is not Comparable, null included, the result is the difference
        // of identity hash codes, which has nothing to do with the values.
        if(!(this.first_ instanceof Comparable)) return System.identityHashCode(this) - System.identityHashCode(that);
        if(!(this.second_ instanceof Comparable)) return System.identityHashCode(this) - System.identityHashCode(that);
        if(!(that.first_ instanceof Comparable)) return System.identityHashCode(this) - System.identityHashCode(that);
        if(!(that.second_ instanceof Comparable)) return System.identityHashCode(this) - System.identityHashCode(that);
        Comparable<F> firstComparable = (Comparable)this.first_;
        Comparable<S> secondComparable = (Comparable)this.second_;
        final int res = firstComparable.compareTo(that.first_);
        if(res != 0) return res;
        return secondComparable.compareTo(that.second_);
    }

    public int hashCode() {
        int result = 17;
        // Null fields are skipped rather than counted as 0; e.g. a pair of two nulls hashes to 17.
        if(first_ != null)
            result = 37*result + first_.hashCode();
        if(second_ != null)
            result = 37*result + second_.hashCode();
        return result;
    }
}
