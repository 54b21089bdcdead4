/*
 * Set of objects stored as the keys of a Hashtable, where every member maps to the one shared
 * PRESENT marker. add and remove use the value that Hashtable returns to report whether membership
 * changed. The copy constructors size the table to twice the source size, at least 12, and then
 * add each element.
 */
package com.bratator.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OldHashSet {
    private transient Hashtable map_;
    private static final Object PRESENT = new Object(); // singleton

    public OldHashSet() {
        map_ = new Hashtable(12);
    }

    public OldHashSet(int initialCapacity) {
        map_ = new Hashtable(initialCapacity);
    }

    public OldHashSet(OldHashSet s) {
        map_ = new Hashtable(Math.max(2*s.size(), 12));
        addAll(s.elements());        
    }

    public OldHashSet(Vector v) {
        map_ = new Hashtable(Math.max(2*v.size(), 12));
        addAll(v.elements());
    }

    public int size() {
        return map_.size();
    }
    
    public boolean isEmpty() {
        return map_.isEmpty();
    }
    
    public boolean contains(Object o) {
        return map_.containsKey(o);
    }
    
    public Enumeration elements() {
     return map_.keys();
    }

    public boolean add(Object o) {
        // put returns null only when the key was new, so a duplicate gives false; Hashtable
        // rejects null, so add(null) throws NullPointerException.
        return map_.put(o, PRESENT)==null;
    }
    
    public boolean remove(Object o) {
        return map_.remove(o)==PRESENT;
    }
    
    public void clear() {
        map_.clear();
    }

    public void addAll(Enumeration e) {
        while (e.hasMoreElements())
            add(e.nextElement());
    }

    public Object clone() {
        OldHashSet newSet = new OldHashSet();
        // Hashtable.clone copies the table itself but shares the element objects.
        newSet.map_ = (Hashtable) map_.clone();
        return newSet;
    }
}
