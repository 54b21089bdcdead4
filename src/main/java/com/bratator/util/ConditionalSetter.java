/*
 * A single-slot Collection that keeps the first element a subclass's isSuitableObject test accepts
 * and refuses every later add until clear or remove empties it. add and addAll feed the test,
 * while take, iterator, size and toArray read the one stored element. done_ and obj_ are the
 * shared state, and clear and remove always reset them together.
 */
package com.bratator.util;

import java.util.Collection;
import java.util.Iterator;

public abstract class ConditionalSetter<E> implements Collection<E> {
	protected abstract boolean isSuitableObject(E obj) throws Exception;

	////////////////////////////////////////////////////////

	public E take() {
		return obj_;
	}

	public boolean add(E o) {
		if(done_)
			return false;
		try {
			if(!isSuitableObject(o))
				return false;
			obj_ = o;
			done_ = true;
			return true;
		} catch(Exception e) {
			// Checked failures from the test surface as IllegalArgumentException carrying only the
			// message, so add keeps the unchecked Collection signature.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public boolean addAll(Collection<? extends E> c) {
		if(done_)
			return false;
		Iterator<? extends E> i = c.iterator();
		while(!done_ && i.hasNext())
			add(i.next());
		// Returns true once any element of c has been accepted, stopping the loop at that point;
		// an empty c returns false.
		return done_;
	}

	public void clear() {
		done_ = false;
		obj_ = null;
	}

	public boolean contains(Object o) {
		return obj_ != null && obj_.equals(o);
	}

	public boolean containsAll(Collection<?> c) {
		Iterator i = c.iterator();
		while(i.hasNext())
			if(!contains(i.next()))
				return false;
		return true;
	}

	public boolean equals(Object o) {
		return this == o;
	}

	public boolean isEmpty() {
		return obj_ == null;
	}

	public Iterator<E> iterator() {
		return obj_ == null ? Colls.<E>nothing(): Colls.singular(obj_);
	}

	public boolean remove(Object o) {
		if((obj_ != null) && obj_.equals(o)) {
			done_ = false;
			obj_ = null;
			return true;
		}
		return false;
	}

	public boolean removeAll(Collection<?> c) {
		boolean rc = false;
	    if(obj_ == null)
	    	return false;
		Iterator i = c.iterator();
		while(i.hasNext())
			if(remove(i.next()))
				rc = true;
		return rc;
	}

	public boolean retainAll(Collection<?> c) {
		if(!c.contains(obj_))
			return remove(obj_);
		return false;
	}

	public int size() {
		return obj_ == null ? 0: 1;
	}

	public Object[] toArray() {
		if(obj_ != null) {
			Object[] a = new Object[1];
			a[0] = obj_;
			return a;
		}
		return new Object[0];
	}

	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException();
	}

	/////////////////////////////////////////////////////////

	private boolean done_ = false;
	private E obj_;
}
