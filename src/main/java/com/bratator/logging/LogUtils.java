/*
 * Reads typed values from handler parameter properties, falling back to a default whenever the
 * value is missing or unrecognised.
 */
package com.bratator.logging;

import java.util.Properties;

public class LogUtils {
    public static int getIntParameter(Properties params, String name, int defaultValue) {
        String val = params.getProperty(name);
        if (val == null)
            return defaultValue;
        try {
            // Trims first, and any parse failure returns the default; for example, " 20 " gives 20
            // and "2k" gives the default.
            return Integer.parseInt(val.trim());
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    public static boolean getBooleanParameter(Properties params, String name, boolean defaultValue) {
        String val = params.getProperty(name);
        if (val == null)
            return defaultValue;
        // Case-insensitive but not trimmed: "Yes" gives true, while " yes" gives the default.
        val = val.toLowerCase();
        if ("true".equals(val) || "yes".equals(val) || "1".equals(val))
            return true;
        if ("false".equals(val) || "no".equals(val) || "0".equals(val))
            return false;
        return defaultValue;
    }

    private LogUtils() {
    }
}
