/*
 * Declares iteration over primitive long values without boxing, plus a remove operation.
 */
package com.bratator.util;

public interface ILongIterator {
    public boolean hasNext();
    public long next();
    public void remove();
}
