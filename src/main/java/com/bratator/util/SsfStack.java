/*
 * Stack kept in an ArrayList whose last element is the top, so push and pop work at the end;
 * iteration runs from bottom to top.
 */
package com.bratator.util;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;

/**
 * An unsynchronized stack; callers that share one lock on it themselves.
 */
public class SsfStack<T> implements Iterable<T> {
    private ArrayList<T> items_ = new ArrayList<T>();

    public void push(T item) {
        items_.add(item);
    }

    public T pop() {
        // peek runs first, so popping an empty stack throws EmptyStackException and leaves the
        // list unchanged.
        T item = peek();
        items_.remove(items_.size() - 1);
        return item;
    }

    public T peek() {
        if (items_.isEmpty())
            throw new EmptyStackException();
        return items_.get(items_.size() - 1);
    }

    public boolean isEmpty() {
        return items_.isEmpty();
    }

    /**
     * Same answer as isEmpty, for callers using the java.util.Stack name.
     */
    public boolean empty() {
        return isEmpty();
    }

    public int size() {
        return items_.size();
    }

    public Iterator<T> iterator() {
        return items_.iterator();
    }

    public void clear() {
        items_.clear();
    }
}
