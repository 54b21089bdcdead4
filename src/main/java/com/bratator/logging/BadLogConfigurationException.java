/*
 * Checked exception signalling that the logging configuration cannot be applied, with or without
 * an underlying cause.
 */
package com.bratator.logging;

public class BadLogConfigurationException extends Exception {
    public BadLogConfigurationException(String message) {
        super(message);
    }

    public BadLogConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public BadLogConfigurationException(Throwable cause) {
        super(cause);
    }
}
