/*
 * Holds collection and map views whose elements are converted once, eagerly, in the constructor
 * and then served from a private copy. Later changes to the source are not seen, and the abstract
 * convert methods run before any subclass field initialisers.
 */
package com.bratator.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Convertions of collection elements from one type to another
 */
public class Convertions {

    public abstract static class ConvertionCollection<S, T> extends AbstractCollection<T> {
        public ConvertionCollection(Iterator<S> sourceIterator) {
            while(sourceIterator.hasNext()) {
                innerCollection_.add(convert(sourceIterator.next()));
            }
        }

        public ConvertionCollection(Iterable<S> sourceCollection) {
            for (S s : sourceCollection) {
                innerCollection_.add(convert(s));
            }
        }

        protected abstract T convert(S s);

        @Override
        public Iterator<T> iterator() {
            return innerCollection_.iterator();
        }

        @Override
        public int size() {
            return innerCollection_.size();
        }

        /**
         * Initialised before the constructor body runs, so the converting loops can fill it.
         */
        private Collection<T> innerCollection_ = new ArrayList<T>();
    }

    /**
     * Not static, so instances need an enclosing Convertions object; keys that convert to equal
     * values collapse into one HashMap entry, and the last one iterated wins.
     */
    public abstract class ConvertionMap<E, F, T, S> extends AbstractMap<F, S> {
        public ConvertionMap(Map<E, T> map) {
            for (Entry<E, T> entry : map.entrySet()) {
                innerMap_.put(convertKey(entry.getKey()), convertValue(entry.getValue()));
            }
        }

        protected abstract S convertValue(T t);

        protected abstract F convertKey(E e);

        @Override
        public Set<Entry<F, S>> entrySet() {
            return innerMap_.entrySet();
        }

        private Map<F, S> innerMap_ = new HashMap<F, S>();
    }
}
