/*
 * Stores elements in two backing arrays: indexes from 0 upward go to the same slot of positive_,
 * and a negative index i goes to slot -i of negative_, so slot 0 of negative_ is never written.
 * Reads past either array return null instead of throwing, writes grow the array they need, and
 * removal just clears the slot.
 */
package com.bratator.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * Growable array addressed by both non-negative and negative indexes.
 */
public class Array<T> extends ArrayBase<T>
{
    public T get(int i) {
        if (i < 0) {
            if (-i >= negative_.length) {
                return null;
            }

            return negative_[-i];
        } else {
            if (i >= positive_.length) {
                return null;
            }

            return positive_[i];
        }
    }

    /**
     * Scans negative_ from its top slot down and returns the most negative index holding a value,
     * or 0 when none does.
     */
    public int minNotNullIndex()
    {
        int i = negative_.length - 1;
        for(; i >= 0; i--) {
            if (negative_[i] != null) {
                return -i;
            }
        }
        return 0;
    }

    /**
     * Returns -1 when every non-negative slot is null.
     */
    public int maxNotNullIndex()
    {
        int i = positive_.length - 1;
        for(; i >= 0; i--) {
            if (positive_[i] != null) {
                break;
            }
        }
        return i;
    }

    public void set(int i, T t) {
        if (i < 0) {
            negative_ = ensureCapacity(negative_, -i);
            negative_[-i] = t;
        } else {
            positive_ = ensureCapacity(positive_, i);
            positive_[i] = t;
        }
    }

    public T remove(int i) {
        T ret;
        if (i < 0) {
            if (-i >= negative_.length) {
                throw new NoSuchElementException("Remove: Index=" + i +
                                                 ", Size of negatives=" + negative_.length);
            }
            ret = negative_[-i];
            negative_[-i] = null;
        } else {
            if (i >= positive_.length) {
                throw new NoSuchElementException("Remove: Index=" + i +
                                                 ", Size of positives=" + positive_.length);
            }
            ret = positive_[i];
            positive_[i] = null;
        }
        return ret;
    }

    /**
     * Only indexes from 0 to maxNotNullIndex are copied, in ascending order; negative-index
     * elements are left out and null slots are skipped.
     */
    public Collection<T> toCollection()
    {
        Collection<T> result = new ArrayList<T>();
        for (int i = 0, max = maxNotNullIndex(); i <= max; i++) {
            T t = get(i);
            if (t != null) {
                result.add(t);
            }
        }

        return result;
    }

    private T[] negative_ = (T[])new Object[10], positive_ = (T[])new Object[10];

    private T[] ensureCapacity(T[] array, int i) {
        int length = array.length;
        if (i < length) {
            return array;
        }

        // Enlarge capacity
        i+=i/3; //Add 1/3 of the requested index for fewer reallocations
        T[] enlarged = (T[])new Object[i];
        System.arraycopy(array, 0, enlarged, 0, length);
        return enlarged;
    }
}
