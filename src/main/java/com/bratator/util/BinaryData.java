/*
 * Subclasses util.BinaryData, forwarding both constructors to the superclass.
 */
package com.bratator.util;

import util.BinaryDataImpl;

public class BinaryData extends util.BinaryData
{
    public BinaryData() {
        super();
    }

    public BinaryData(BinaryDataImpl impl) {
        super(impl);
    }
}
