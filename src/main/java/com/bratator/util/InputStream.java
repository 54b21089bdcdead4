/*
 * Subclasses util.InputStream, passing the given util.BinaryData straight to its constructor.
 */
package com.bratator.util;

public class InputStream extends util.InputStream {
    public InputStream(util.BinaryData d) {
        super(d);
    }
}
