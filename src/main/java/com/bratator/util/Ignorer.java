package com.bratator.util;

import java.util.AbstractList;

/**
 * A list that discards all it is given and so stays empty.
 */
public class Ignorer<E> extends AbstractList<E> {
    public boolean add(E e) {
        return false;
    }

    public void add(int index, E e) {
    }

    public E get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    public int size() {
        return 0;
    }
}
