package com.bratator.util.xml;

/**
 * A malformed or unexpected XML document.
 */
public class XmlException extends Exception {
    public XmlException(String message) {
        super(message);
    }
}
