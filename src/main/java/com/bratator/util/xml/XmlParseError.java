package com.bratator.util.xml;

/**
 * Exception that indicates a parse error.
 */
public class XmlParseError extends Exception {
    /**
     * XmlLoader.load turns this into a null result instead of passing it on.
     */
    public XmlParseError(String what) {
        super(what);
        }
}
