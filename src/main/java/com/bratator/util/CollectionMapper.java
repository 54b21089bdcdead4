/*
 * Works as a write-only collection adapter that stores nothing itself: each added element is filed
 * into the caller's map under the string key that the subclass extracts, so a bulk add groups
 * elements by that key. Lists are created lazily as LinkedLists and keep insertion order within
 * each key.
 */
package com.bratator.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * CollectionMapper.
 *
 */
public abstract class CollectionMapper<E> extends AbstractCollection<E>
{
    protected CollectionMapper (final Map<String, List<E>> targetMap)
    {
        targetMap_ = targetMap;
    }

    /**
     * Extracts field value string key from the object.
     *
     * @param obj The object to extract key from.
     * @return The field value.
     */
    protected abstract String extractKey (E obj);

    @Override
    public boolean add(E o)
    {
        String key = extractKey(o);
        List<E> objects = targetMap_.get(key);
        // The first element for a key creates its list, which is stored in the map before the
        // append.
        if (objects == null)
            targetMap_.put(key, objects = new LinkedList<E>());
        objects.add(o);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        for (E o : c)
            add(o);
        // Always returns true, since every add appends to a list.
        return true;
    }

    @Override
    public Iterator<E> iterator()
    { return null; }

    /**
     * This counts distinct keys, not added elements; three elements under two keys give 2.
     */
    @Override
    public int size()
    { return targetMap_.size(); }

    private Map<String, List<E>> targetMap_;
}
