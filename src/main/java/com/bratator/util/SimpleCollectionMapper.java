package com.bratator.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;

public abstract class SimpleCollectionMapper<E,K,V> extends AbstractCollection<E> {
    //Code don't save the objects, but extract neccessary information (key,object) to inner Map
    
    protected SimpleCollectionMapper(Map<K,V> targetMap) {
        targetMap_ = targetMap;
    }
    
    @Override
    public boolean add(E o) {
        if(isSuitableObject(o))
            return targetMap_.put(extractKey(o),extractObject(o))==null;
        else
            return false;
    }

    @Override
    public Iterator iterator() {
       return targetMap_.values().iterator(); //values iterator is modifiable (but we don't care)
    }

    @Override
    public int size() {
       return targetMap_.size();
    }
    
    protected abstract K extractKey(E obj);
    protected boolean isSuitableObject(E obj) {
        return true;
    }
    protected V extractObject(E obj) {
        return (V)obj;
    }

    protected Map<K,V> targetMap_;
}
