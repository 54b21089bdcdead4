/*
 * Declares iteration over primitive long values, avoiding boxing, with a remove operation.
 */
package com.bratator.util;

public interface IKbLongIterator {
    public boolean hasNext();
    public long next();
    public void remove();
}
