/*
 * DEBUG is true only when the debug system property is exactly the string true.
 */
package com.bratator.debug;

public class Debug {
    public static final boolean DEBUG = "true".equals(System.getProperty("debug", "false"));
}
