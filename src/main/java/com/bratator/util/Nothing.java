/*
 * Iterator that is always exhausted: hasNext is false, next throws NoSuchElementException and
 * remove throws IllegalStateException.
 */
package com.bratator.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
public class Nothing<E> implements Iterator<E> {
    public boolean hasNext() {
        return false;
    }

    public E next() {
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new IllegalStateException();
    }
}
