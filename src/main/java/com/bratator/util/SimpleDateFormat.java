package com.bratator.util;

/**
 * this class does not Thread-Safe
 */
public class SimpleDateFormat extends java.text.SimpleDateFormat {
    public SimpleDateFormat(String pattern) {
        super(pattern);
    }
}
