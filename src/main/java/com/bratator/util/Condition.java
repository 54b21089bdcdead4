/*
 * Predicate used by Colls.find and Colls.contains to pick matching elements.
 */
package com.bratator.util;

public abstract class Condition<T> {
	public abstract boolean isSuitableObject(T object);
}
