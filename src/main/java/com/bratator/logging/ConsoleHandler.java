/*
 * Console handler built by the logging configuration through its static create method.
 */
package com.bratator.logging;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ConsoleHandler extends java.util.logging.ConsoleHandler {
    public static ConsoleHandler create(Properties params) throws UnsupportedEncodingException {
        ConsoleHandler handler = new ConsoleHandler();
        // With no encoding parameter, null is passed, which keeps the default encoding.
        handler.setEncoding(params.getProperty("encoding", null));
        return handler;
    }
}
