/*
 * Setter subclass that only passes false to the Setter constructor.
 */
package com.bratator.util;

public class LastSetter extends Setter {
    public LastSetter() {
        super(false);
    }
}
