package com.bratator.util;

import java.util.Iterator;

/**
 * Singular iterator.
 * Create iterator which in turn exatly once traverses over single object.
 */
public class Singular<T> implements Iterator<T> {

    public Singular(T o) {
        object_ = o;
    }

    public boolean hasNext() {
        return !stop_;
    }

    public T next() {
        stop_ = true;
        return object_;
    }

    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    private boolean stop_ = false;
    private T object_;
}
