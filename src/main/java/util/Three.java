/*
 * Holds three mutable object slots in one array, read and written by position and iterable in
 * order.
 */
package util;

import com.bratator.util.ArrayCollection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Three {
	public Three(Object first, Object second, Object third) {
		array_[0] = first;
		array_[1] = second;
		array_[2] = third;
	}

	public Object get1st() {
		return array_[0];
	}
	public Object get2nd() {
		return array_[1];
	}
	public Object get3rd() {
		return array_[2];
	}

	public void set1st(Object o) {
		array_[0] = o;
	}
	public void set2nd(Object o) {
		array_[1] = o;
	}
	public void set3rd(Object o) {
		array_[2] = o;
	}

	public Iterator iterator() {
		return Arrays.asList(array_).iterator();
	}
	
	public Collection collection() {
		return new ArrayCollection(array_); 
	}
	
	private Object[] array_;
	
	{
		// The instance initializer runs before the constructor body, so the array exists when the
		// constructor fills it.
		array_ = new Object[3];
	}
}
