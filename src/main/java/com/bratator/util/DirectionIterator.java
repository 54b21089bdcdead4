/*
 * Walks a list front to back or back to front through one ListIterator, which starts at index 0 or
 * at size() so that previous() yields the last element first.
 */
package com.bratator.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/** Iterator over list with given order */
public class DirectionIterator<T> implements Iterator<T> {
    
    private ListIterator<T> listIterator_;
    private boolean isForward_ = false;
    
    /**
     * Constructor
     * @param base list to iterate
     * @param isForward iteration order
     */
	public DirectionIterator(List<T> base, boolean isForward) {
        listIterator_ = isForward ? base.listIterator() : base.listIterator(base.size());
        isForward_ = isForward;
    }

	@Override
    public boolean hasNext() {
        if (isForward_) {
            return listIterator_.hasNext();
        } else {
            return listIterator_.hasPrevious();
        }
    }

	@Override
    public T next() throws NoSuchElementException {
        if (isForward_) {
            // In both branches the list iterator throws NoSuchElementException when no element
            // remains.
            return listIterator_.next();
        } else {
            return listIterator_.previous();
        }
    }

	@Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
