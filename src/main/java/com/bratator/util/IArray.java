/*
 * Declares an indexed container of T with removal, queries for the lowest and highest non-null
 * index, and conversion to a Collection.
 */
package com.bratator.util;

import java.util.Collection;

public interface IArray<T> {
    public void set(int pos, T value);
    public T get(int pos);
    public T remove(int pos);
    public int minNotNullIndex();
    public int maxNotNullIndex();
    public Collection<T> toCollection();
}
