package com.bratator.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ConditionalList. Filter for pushing unwanted objects into the list. Whenever
 * an object is added in some way, it is checked by isSuitableObject() first. If test
 * is positive, then underlaying list gets its add() method called. Otherwise
 * list is not modified.
 *
 */
public abstract class ConditionalList<E> extends ArrayList<E>
{
    protected abstract boolean isSuitableObject(E obj);

    public ConditionalList()
    {}

    /**
     * Every element of toAdd passes through the filter, so unsuitable ones are left out.
     */
    public ConditionalList (final List<E> toAdd)
    {
        for (E o: toAdd)
            add(o);
    }

    public boolean add(final E o)
    { return isSuitableObject(o) ? super.add(o) : false; }

    /**
     * Unsuitable objects are dropped silently, and the list stays unchanged.
     */
    public void add(int index, E o)
    {
        if (isSuitableObject(o))
            super.add(index, o);
    }

    /**
     * Returns the element at index, left in place, when o is unsuitable.
     */
    public E set(int index, E o)
    { return isSuitableObject(o) ? super.set(index, o) : get(index); }

    public boolean addAll(int index, final Collection<? extends E> c)
    {
        List<E> suitable = new ArrayList<E>();
        for (E e: c)
        {
            if (isSuitableObject(e)) suitable.add(e);
        }
        return super.addAll(index, suitable);
    }

    public boolean addAll(final Collection<? extends E> c)
    {
        // Returns true if at least one element was added.
        boolean ret = false;
        for (E e: c)
        {
            if (isSuitableObject(e)) ret |= super.add(e);
        }
        return ret;
    }
}
