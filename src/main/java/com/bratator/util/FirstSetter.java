package com.bratator.util;

// localized collection of one object - first object!
public class FirstSetter<E> extends Setter<E> {
	public FirstSetter() {
		super(true);
	}
}
