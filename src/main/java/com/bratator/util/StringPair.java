package com.bratator.util;

/**
 * A name and a value, e.g. an XSLT parameter or output property.
 */
public class StringPair {
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String first;
    public String second;
}
