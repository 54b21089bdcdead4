/*
 * Treats a caller-given array as fixed-capacity storage: count_ marks how many leading slots are
 * live, add fills the next slot, and removal shifts later slots left. The initial array contents
 * are not counted, so they are overwritten as elements are added.
 */
package com.bratator.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public class ArrayCollection implements Collection {
    public ArrayCollection(Object... array) {
        array_ = array;
    }

    public boolean add(Object o) {
        // Reports false instead of growing once every slot of the given array is used.
        if (count_ == array_.length) {
            return false;
        }

        array_[count_++] = o;
        return true;
    }

    public void clear() {
        count_ = 0;
    }

    public boolean contains(Object o) {
        return find(o) >= 0;
    }

    public boolean equals(Object o) {
        return false;
    }

    public int hashCode() {
        return 0;
    }

    public boolean isEmpty() {
        return count_ == 0;
    }

    public Iterator iterator() {
        return Colls.nothing();
    }

    public boolean remove(Object o) {
        int i = find(o);
        if (i >= 0) {
            remove(i);
            return true;
        }
        return false;
    }

    public boolean addAll(Collection c) {
        boolean rc = false;
        // Stops as soon as the array is full, leaving the remaining elements of c unread.
        for (Iterator i = c.iterator(); i.hasNext() && count_ != array_.length; ) {
            rc |= add(i.next());
        }
        return rc;
    }

    public boolean containsAll(Collection c) {
        for (Iterator i = c.iterator(); i.hasNext(); ) {
            if (!contains(i.next())) {
                return false;
            }
        }
        return true;
    }

    public boolean removeAll(Collection c) {
        boolean rc = false;
        for (Iterator i = c.iterator(); i.hasNext(); ) {
            int pos = find(i.next());
            if (pos >= 0) {
                remove(pos);
                rc = true;
            }
        }
        return rc;
    }

    public boolean retainAll(Collection c) {
        boolean rc = false;
        for (int i = 0; i < count_; ++i) {
            if (!c.contains(array_[i])) {
                remove(i);
                // Stepping back rechecks this slot, since remove moved the next element into it.
                i--;
                rc = true;
            }
        }
        return rc;
    }

    public int size() {
        return count_;
    }

    public Object[] toArray() {
        return array_;
    }

    public Object[] toArray(Object[] a) {
        // As with Collection.toArray, a too-small array is replaced by a new one of the same
        // component type, and a larger one gets null right after the last element.
        if (a.length < count_) {
            a = (Object[]) Array.newInstance(a.getClass().getComponentType(), count_);
        }
        System.arraycopy(array_, 0, a, 0, count_);
        if (a.length > count_) {
            a[count_] = null;
        }
        return a;
    }

    private int count_ = 0;
    private Object[] array_;

    private int find(Object o) {
        // Matches with equals, treating null as equal only to null, and returns the first matching
        // position.
        for (int i = 0; i < count_; ++i) if (array_[i] == null ? o == null : array_[i].equals(o)) {
            return i;
        }
        return -1;
    }

    private void remove(int i) {
        while (++i < count_) {
            array_[i - 1] = array_[i];
        }
        count_--;
    }
}
