/*
 * Typed view of an Iterator whose next casts each element to Line, so any other element throws
 * ClassCastException.
 */
package com.bratator.util.diff.engine;

import java.util.Iterator;

public class LineIterator {

    public LineIterator(Iterator it) {
        it_ = it;
    }

    public boolean hasNext() {
        return it_.hasNext();
    }

    public Line next() {
        return (Line)it_.next();
    }

    private Iterator it_;
}
