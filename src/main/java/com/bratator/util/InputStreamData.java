/*
 * Subclasses util.InputStreamData and passes each constructor's arguments on unchanged. The three
 * forms take a Java input stream, a size with a base util.InputStream, or a tag with a Java input
 * stream. The class adds no fields of its own.
 */
package com.bratator.util;

import util.BinaryDataImpl;

public class InputStreamData extends util.InputStreamData {
    public InputStreamData(
            java.io.InputStream jis)
            throws util.Exception {
        super(jis);
    }

    public InputStreamData(
            long size,
            util.InputStream base) {
        super(size, base);
    }

    public InputStreamData(
            String tag,
            java.io.InputStream jis)
            throws util.Exception {
        super(tag, jis);
    }

    public BinaryDataImpl duplicate()
            throws util.Exception {
        return null;
    }
}
