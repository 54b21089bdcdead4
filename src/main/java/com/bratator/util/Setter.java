/*
 * Holds at most one element behind the Collection interface, with a null element meaning empty. By
 * default each add overwrites the held element. With isFirst true, the first add locks the
 * element, and later adds return false until clear or a matching remove unlocks it.
 */
package com.bratator.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>Join setter and iterator....
 */
public class Setter<E> implements Collection<E> {

    public Setter(boolean isFirst) {
        isFirst_ = isFirst;
    }

    /**
     * Neither take nor get clears the element.
     */
    public E take() {
        return obj_;
    }

    public E get() {
        return obj_;
    }

    public boolean add(E o) {
        if (done_) {
            return false;
        }

        obj_ = o;
        // done_ becomes true only when isFirst_ is set, so a non-locking Setter keeps accepting
        // adds.
        done_ = isFirst_;

        return true;
    }

    public boolean addAll(Collection<? extends E> c) {
        if (done_) {
            return false;
        }

        boolean rc = false;
        Iterator<? extends E> i = c.iterator();
        // The loop stops as soon as an add locks the element, so with isFirst true addAll of [a,
        // b] keeps a and returns true. Without locking, the last element of c is kept.
        while (!done_ && i.hasNext()) {
            if (add(i.next()))
                rc = true;
        }

        return rc;
    }

    public void clear() {
        done_ = false;
        obj_ = null;
    }

    public boolean contains(Object o) {
        return (obj_ != null && obj_.equals(o));
    }

    public boolean containsAll(Collection<?> c) {
        Iterator i = c.iterator();
        while (i.hasNext()) {
            if (!contains(i.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equality is by identity only, which matches the inherited hashCode.
     */
    public boolean equals(Object o) {
        return this == o;
    }

    public boolean isEmpty() {
        return (obj_ == null);
    }

    public Iterator<E> iterator() {
        return (obj_ == null) ? Colls.nothing() : Colls.singular(obj_);
    }

    public boolean remove(Object o) {
        if (obj_ != null && obj_.equals(o)) {
            done_ = false;
            obj_ = null;
            return true;
        } else {
            return false;
        }
    }

    public boolean removeAll(Collection<?> c) {
        boolean rc = false;

        if (obj_ == null)
            return false;

        Iterator i = c.iterator();
        while (i.hasNext())
            if (remove(i.next()))
                rc = true;
        return rc;
    }

    public boolean retainAll(Collection<?> c) {
        // When the Setter is empty this calls remove(null), which returns false because obj_ is
        // null.
        if (!c.contains(obj_))
            return remove(obj_);

        return false;
    }

    public int size() {
        return (obj_ == null) ? 0 : 1;
    }

    public Object[] toArray() {
        return toArray(new Object[isEmpty() ? 0 : 1]);
    }

    public <T> T[] toArray(T[] a) {
        int size = size();

        if (a.length < size)
            a = (T[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size);

        // The unchecked cast means a mismatched array type fails with ArrayStoreException when the
        // element is stored.
        if (obj_ != null)
            a[0] = (T) obj_;

        // As the Collection contract requires, the slot after the last element is set to null when
        // the array is larger than the size.
        if (a.length > size)
            a[size] = null;

        return a;
    }

    private boolean done_ = false;
    private boolean isFirst_;
    private E obj_;
}
