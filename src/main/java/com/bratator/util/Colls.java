/*
 * Collects static helpers for collections, iterators and maps: factories for lists, sets and
 * iterators, null-tolerant emptiness checks, in-place removal of adjacent duplicates from arrays,
 * and reordering of lists and LinkedHashMaps by swapping one item with its neighbour. The
 * reordering and removal methods find items through an equality-only comparator unless one is
 * supplied. It also merges ILongToLongMap instances by OR-ing values and wraps them read-only.
 */
package com.bratator.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Colls
{
    /**
     * ignorer.
     */
    public static <E> List<E> ignorer()
    { return ignorer_; }

    /**
     * A new instance is returned on each call, unlike ignorer and nothing, which return shared
     * static instances.
     */
    public static <E> FirstSetter<E> firstSetter()
    { return new FirstSetter<E>(); }

    public static <E> Iterator<E> nothing()
    { return nothing_; }

    /**
     * Adapts an Iterator to the legacy Enumeration interface for APIs that still require it.
     */
    public static java.util.Enumeration enumeration(final Iterator it)
    { return new Enumeration(it); }

    public static <T> Iterator<T> singular(final T t)
    { return new Singular<T>(t); }

    /**
     * Returns a mutable, resizable ArrayList, unlike Arrays.asList.
     */
    public static <E> List<E> list(E... objects)
    {
        ArrayList<E> list = new ArrayList<E>();
        for (E o : objects) {
            list.add(o);
        }
        return list;
    }

    public static <E> HashSet<E> hashSet(E... objects)
    {
        HashSet<E> set = new HashSet<E>();
        for (E o : objects)
            set.add(o);
        return set;
    }

    /**
     * Drains the iterator fully and returns the same collection for chaining.
     */
    public static <E, C extends Collection<? super E>>
    C addAll(final C c, final Iterator<E> i)
    {
        while (i.hasNext())
            c.add(i.next());
        return c;
    }

    public static <E, C extends Collection<E>>
    C addAll(final C c, final E[] a)
    {
        for (int i = 0; i < a.length; i++)
            c.add(a[i]);
        return c;
    }

    /**
     * removeAll.
     */
    public static Set removeAll(final Set set, final Collection c)
    {
        // The set is modified in place and returned.
        Iterator i = c.iterator();
        while (i.hasNext())
            set.remove(i.next());
        return set;
    }

    /**
     * Yields first, then the rest of i.
     */
    public static <E> Iterator<E> concat(final E first, final Iterator<E> i)
    { return concat(singular(first), i); }

    public static <E> Iterator<E>
    concat(final Iterator<? extends E> i1, final Iterator<? extends E> i2)
    { return new ConcatIterator<E>(i1, i2); }

    public static <T> Iterable<T> chain(final Iterable<T> front,
        final Iterable<T> rear)
    {
        // A null side is treated as empty, and the other argument is returned itself rather than
        // wrapped.
        if (front == null && rear == null)
        {
            return Collections.<T> emptyList();
        }
        else if (front == null)
        {
            return rear;
        }
        else if (rear == null)
        {
            return front;
        }
        else
        {
            return new Iterable<T>()
            {
                // Each iteration pulls fresh iterators from both sides, so the result can be
                // iterated more than once.
                public Iterator<T> iterator()
                { return Colls.<T> concat(front.iterator(), rear.iterator()); }
            };
        }
    }

    public static <T> Iterable<T> concat(final Iterable<T> front, final Iterable<T> rear)
    { return chain(front, rear); }

    public static boolean isEmpty(final Collection col)
    {
    	// Null counts as empty.
    	return col == null || col.isEmpty();
    }

    public static boolean hasContent(final Collection col)
    {
    	return !isEmpty(col);
    }
    
    public static boolean hasContent(final Map map)
    {
    	return !isEmpty(map);
    }
    
    public static boolean isNotEmpty(final Collection col)
    {
    	return !isEmpty(col);
    }


    public static boolean isEmpty(final Map map)
    {
    	return map == null || map.isEmpty();
    }

    public static <E extends Comparable<E>> int unique(E[] array)
    {
        // Collapses runs of equal neighbours in place and returns the new logical length; only
        // adjacent duplicates are detected, so the array is normally sorted first. For example,
        // [1,1,2,3,3] becomes [1,2,3,3,3] and 3 is returned. Each run is represented by its last
        // element, and slots past the returned length keep leftover values.
        int insPos = 0, readPos = 0;
        int len = array.length;
        while (readPos < len) {
            readPos++;
            while (readPos < len &&
                array[readPos-1].compareTo(array[readPos]) == 0)
                readPos++;
            if (insPos != readPos - 1)
                array[insPos] = array[readPos - 1];
            insPos++;
        }
        return insPos;
    }

    public static <E> int unique(E[] array, Comparator<? super E> c)
    {
        // Works the same as the Comparable version, with equality decided by the comparator
        // returning 0.
        int insPos = 0, readPos = 0;
        int len = array.length;
        while (readPos < len) {
            readPos++;
            while (readPos < len && c.compare(array[readPos-1], array[readPos]) == 0)
                readPos++;
            if (insPos != readPos - 1)
                array[insPos] = array[readPos - 1];
            insPos++;
        }
        return insPos;
    }

    public static boolean intersects(Collection c1, Collection c2)
    {
        // Swaps so that the loop runs over the smaller collection and contains is called on the
        // larger one.
        if (c2.size() > c1.size())
        {
            Collection tmp = c1;
            c1 = c2;
            c2 = tmp;
        }
        Iterator i = c2.iterator();
        while (i.hasNext())
            if (c1.contains(i.next()))
                return true;
        return false;
    }

    public static boolean containsKey(final Map map, final Object o)
    { return map.containsKey(o); }

    public static ILongToLongMap unmodifiableLongToLongMap(final ILongToLongMap map)
    { return new UnmodifiableLongToLongMap(map); }

    /**
     * Puts all elements of <code>from</code> to <code>to</code> map. If both
     * maps have same key mapped, the result is OR of values.
     */
    public static void mergeLongToLongMaps(final ILongToLongMap from,
                                           final ILongToLongMap to)
    {
        // Pairs keys()[i] with getByIndex(i), which relies on the two being index-aligned. A
        // result of -1 from to.get is treated as no current value; otherwise the values are OR-ed,
        // e.g. 0b01 from and 0b10 in to give 0b11.
        long[] keys = from.keys();
        for (int i = 0, n = keys.length; i < n; i++) {
            long key = keys[i];
            long value = from.getByIndex(i);
            long current = to.get(key);
            if (current != -1L)
                value |= current;
            to.put(key, value);
        }
    }

    /**
     *
     * @param <E>
     * @param sub
     * @param whole
     * @param comparator
     * @return
     */
    public static <E> boolean isSubsequence(Iterator<E> sub,
        Iterator<E> whole, Comparator<E> comparator)
    {
        // Greedy matching: each sub element must match a later element of whole, in order, and
        // both iterators are consumed. For example, [a,c] is found in [a,b,c], but [c,a] is not,
        // because a was passed while looking for c. An empty sub returns true.
        while (sub.hasNext())
        {
            E subObject = sub.next();
            boolean matched = false;
            while (whole.hasNext())
            {
                E object = whole.next();

                if (comparator.compare(subObject, object) == 0)
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
                return false;
        }
        return true;
    }

    public static <K,V> Map<V,K> invertMap(final Map<K,V> source,
                                           final Map<V, K> target)
    {
        // When several keys share a value, the key iterated last wins.
        for (Map.Entry<K, V> e : source.entrySet())
            target.put(e.getValue(), e.getKey());
        return target;
    }
    
    public static <E> List<List<E>> splitList(final List<E> l, final int maxSize)
    {
        if (maxSize <= 0)
            throw new IllegalArgumentException("maxSize <= 0");

        ArrayList<List<E>> res = new ArrayList<List<E>>();

        // The chunks are subList views backed by l, not copies. Size 7 with maxSize 3 gives ranges
        // [0,3), [3,6) and [6,7); an empty list gives no chunks.
        for (int offset = 0, toIndex, size = l.size(); offset < size; offset = toIndex)
        {
            toIndex = (offset + maxSize < size) ? (offset + maxSize) : size;
            res.add(l.subList(offset, toIndex));
        }
        return res;
    }
    
    public static <E> E first(final Collection<E> collection)
    {
    	// Null and empty collections both give null, as does a collection whose first element is
    	// null.
    	if (collection == null)
    		return null;
    	
    	if (collection.isEmpty())
    		return null;
    	
    	return collection.iterator().next();
    }
    
    
    public static <T> int findIndex(List<T> list, T item) {    	
    	return findIndex(list, item, new SimpleComparator<T>());
    }
    
    public static <T> int findIndex(List<T> list, T item, Comparator<T> comparator) {
    	for (int i = 0; i < list.size(); i++) {
    		// A null item matches a null element; the comparator is only called with a non-null
    		// list element.
    		if (list.get(i) == null && item == null)
    			return i;
    		if (list.get(i) != null && comparator.compare(list.get(i), item) == 0)
    			return i;
    	}
    	return -1;
    }
    
    public static <T> int findFirstIndex(List<T> list, Collection<T> items) {
    	for (int i = 0; i < list.size(); i++) {
    		// The first position whose element items contains, by items' own contains rule, or -1.
    		if (items.contains(list.get(i)))
    			return i;
    	}
    	return -1;
    }
    
    public static <T> void moveUp(List<T> list, T item) {
    	moveUp(list, item, new SimpleComparator<T>());
    }
    public static <T> void moveUp(List<T> list, T item, Comparator<T> comparator) {
    	int index = findIndex(list, item, comparator);
    	// Nothing happens when the item is not found (-1) or is already first.
    	if (index <= 0 || list.size() < 2) return;
    	Collections.swap(list, index, index - 1);
    }
    
    
    public static <T> void moveDown(List<T> list, T item) {
    	moveDown(list, item, new SimpleComparator<T>());
    }
    public static <T> void moveDown(List<T> list, T item, Comparator<T> comparator) {
    	int index = findIndex(list, item, comparator);
    	// Nothing happens when the item is not found or is already last.
    	if (index < 0 || index >= list.size() - 1) return;
    	Collections.swap(list, index, index + 1);
    }
    
    
    public static <K,V> void moveUp(LinkedHashMap<K,V> map, K key) {
    	// The keys are copied in map order, the copy is reordered, and the map is then rebuilt in
    	// that order.
    	List<K> keys = new LinkedList<K>(map.keySet());
    	   	
    	moveUp(keys, key);
    	
    	reorderMap(keys, map);
	}
    
    public static <K,V> void moveDown(LinkedHashMap<K,V> map, K key) {
    	List<K> keys = new LinkedList<K>(map.keySet());
    	moveDown(keys, key);
    	
    	reorderMap(keys, map);
	}
    
    
    public static <T> void remove(Collection<T> col, T item) {
    	remove(col, item, new SimpleComparator<T>());
    }
    
    public static <T> void remove(Collection<T> col, T item, Comparator<T> comparator) {
    	// Every matching element is removed, not just the first, so the collection's iterator must
    	// support remove.
    	Iterator<T> i = col.iterator();
    	while (i.hasNext()) {
    		T t = i.next();
    		if (comparator.compare(t, item) == 0)
    			i.remove();
    	}
    }
    
    
    private static <K,V> void reorderMap(List<K> keys, LinkedHashMap<K,V> map) {
    	// Re-putting an existing key does not change LinkedHashMap insertion order, so the map is
    	// cleared and refilled from a copy built in the new key order.
    	LinkedHashMap<K, V> temp = new LinkedHashMap<K, V>();
    	for (K k : keys) {
    		temp.put(k, map.get(k));
    	}
    	map.clear();
    	map.putAll(temp);
    	
	}
    
    /**
     * FieldExtractor.
     *
     *
     */
    public static interface FieldExtractor<Field, Value>
    {
        /**
         * @param object
         * @return
         */
        Field extractField(Value object);
    }
    
    
    public static <Key, Value> void convertToMap(Collection<Value> c, FieldExtractor<Key, Value> extractor, Map<Key, Value> map) {
    	for (Value value : c) {
    		// When two values yield the same field, the later one in c replaces the earlier one.
    		map.put(extractor.extractField(value), value);
    	}
    }
    
    
    public static <T> T find(Collection<T> collection, Condition<T> condition) {
        // Null and empty collections give null. A match on a null element also returns null, so
        // contains reports false for it.
        if(!isEmpty(collection)) {
            for(T t : collection) {
                if (condition.isSuitableObject(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> boolean contains(Collection<T> collection, Condition<T> condition) {
        return find(collection, condition) != null;
    }

    /**
     * UnmodifiableLongToLongMap.
     *
     */
    private static class UnmodifiableLongToLongMap implements ILongToLongMap
    {
        /**
         * Reads delegate to the wrapped map and every mutator throws. clone returns the wrapped
         * map's clone, not a new wrapper.
         */
        UnmodifiableLongToLongMap (final ILongToLongMap map)
        { map_ = map; }

        public long get(final long key)
        { return map_.get(key); }

        public long[] keys()
        { return map_.keys(); }

        public long getByIndex(final int pos)
        { return map_.getByIndex(pos); }

        public Object clone()
        { return map_.clone(); }

        public int size()
        { return map_.size(); }

        public boolean isEmpty()
        { return map_.isEmpty(); }

        public void put(long key, long value)
        { throw new UnsupportedOperationException(); }

        public void putAll(ILongToLongMap map)
        { throw new UnsupportedOperationException(); }

        public void merge(ILongToLongMap map)
        { throw new UnsupportedOperationException(); }

        public void remove(long key)
        { throw new UnsupportedOperationException(); }

        public void clear()
        { throw new UnsupportedOperationException(); }

        private ILongToLongMap map_;
    }

    /**
     * Enumeration.
     *
     */
    private static class Enumeration implements java.util.Enumeration
    {
        public Enumeration(final Iterator it)
        { it_ = it; }

        public boolean hasMoreElements()
        { return it_.hasNext(); }

        public Object nextElement()
        { return it_.next(); }

        private Iterator it_;
    }

    /**
     * SimpleComparator. Returns 0 for equal objects (or two nulls), -1 otherwise.
     *
     * @param <T>
     */
    private static class SimpleComparator<T> implements Comparator<T> {
		@Override
		public int compare(final T o1, final T o2) {
			// Returns only 0 or -1, so it suits only equality checks such as findIndex and remove,
			// not sorting.
			if (o1 == null && o2 == null)
				return 0;
			
			if (o1 == null)
				return -1;
			
			if (o1.equals(o2))
				return 0;
			else return -1;
		}
	}

    /**
     * Shared single instances returned by ignorer and nothing.
     */
    private static Ignorer ignorer_ = new Ignorer();
    private static Nothing  nothing_  = new Nothing();

    /**
     * Not instantiable; every member is static.
     */
    private Colls () {}
}
