/*
 * Yields every element of a fixed sequence of source iterators, one source after another, and
 * skips sources that are null or empty. hasNext moves to the next non-empty source only when the
 * current one is exhausted, and next relies on that. Removal is not supported.
 */
package com.bratator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * ConcatIterator.
 *
 */
public class ConcatIterator<E> implements Iterator<E>
{
    public ConcatIterator (final Iterator<? extends E> i1,
        final Iterator<? extends E> i2)
    {
        ArrayList<Iterator<? extends E>> iters = new ArrayList<Iterator<? extends E>>();
        iters.add(i1);
        iters.add(i2);
        // The two sources are kept in a list so that both constructors share the same outer
        // iterator logic.
        iterators_ = iters.iterator();
    }

    public ConcatIterator(final Iterable<Iterator<? extends E>> iterators)
    {
        ArrayList<Iterator<? extends  E>> coll = new ArrayList<Iterator<? extends E>>();
        // The iterable is copied at construction, so later changes to it are not seen.
        for(Iterator<? extends E> iterator : iterators) {
            coll.add(iterator);
        }

        iterators_ = coll.iterator();
    }

    public boolean hasNext()
    {
        // Repeated calls stay on the current source until it is exhausted, so calling hasNext more
        // than once does not skip elements.
        if (currentIterator_ != null && currentIterator_.hasNext())
        {
            return true;
        }
        currentIterator_ = findNotEmptyIterator();
        return currentIterator_ != null;
    }

    public E next() throws NoSuchElementException
    {
        // next can be called without a prior hasNext, because it performs the same advance.
        if (hasNext())
        { return currentIterator_.next(); }
        throw new NoSuchElementException();
    }

    public void remove() throws UnsupportedOperationException
    { throw new UnsupportedOperationException(); }

    private Iterator<? extends E> findNotEmptyIterator()
    {
        // Sources are consumed permanently; once this returns null, the outer iterator is
        // exhausted and hasNext stays false.
        while (iterators_ != null && iterators_.hasNext())
        {
            Iterator<? extends E> i = iterators_.next();
            if (i != null && i.hasNext())
            {
                return i;
            }
        }
        return null;
    }

    private Iterator<Iterator<? extends E>> iterators_;
    /**
     * Stays null until the first hasNext call.
     */
    private Iterator<? extends E> currentIterator_;
}
