/*
 * Wraps an iterator, skipping elements that isSuitable rejects and passing the rest through
 * convert, with two ready-made subclasses for toString and string-to-Integer conversion. hasNext
 * and next share a one-element look-ahead: findNext sets read_ and stores the candidate in next_,
 * and next clears read_ so the following call fetches again. A null element from the source reads
 * as the end of iteration, because next_ == null is the end marker.
 */
package com.bratator.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Filtering and converting iterator
 *
 */
public abstract class ConvertionIterator<S, T> implements Iterator<T> {
    public static Iterator<String> objectToString(Iterator<Object> it) {
        return new ObjectToString(it);
    }

    public static Iterator<Integer> stringToInteger(Iterator<String> it) {
        return new StringToInteger(it);
    }

    ///////////////////////////////////////////////////////////////////////////

    protected ConvertionIterator(Iterator<? extends S> it) {
        it_ = it;
        read_ = false;
    }

    protected T convert(S o) {
        return (T) o;
    }

    protected boolean isSuitable(S o) {
        return true;
    }

    public boolean hasNext() {
        if(!read_)
            findNext();
        return next_ != null;
    }

    public T next() {
        if(!read_)
            findNext();
        if(next_ == null)
            throw new NoSuchElementException(getClass().getName());
        read_ = false;
        return convert(next_);
    }

    public void remove() {
        // Once hasNext has pre-fetched, the source iterator has already moved past the last
        // returned element, so removal is refused.
        if(read_)
            throw new IllegalStateException();
        it_.remove();
    }

    private final void findNext() {
        read_ = true;
        next_ = null;
        while(it_.hasNext()) {
            S o = it_.next();
            if(isSuitable(o)) {
                next_ = o;
                break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    private static final class ObjectToString extends ConvertionIterator<Object, String> {

        public ObjectToString(Iterator<Object> it) {
            super(it);
        }

        protected String convert(Object o) {
            return o.toString();
        }
    }

    private static final class StringToInteger extends ConvertionIterator<String, Integer> {

        public StringToInteger(Iterator<String> it) {
            super(it);
        }

        protected Integer convert(String o) {
            // Parses as long and keeps the low 32 bits, so "4294967295" becomes -1, and text
            // outside the long range throws NumberFormatException.
            return (int)(Long.parseLong(o) & 0xffffffffL);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////

    private Iterator<? extends S> it_;
    private S next_;
    private boolean read_;
}
