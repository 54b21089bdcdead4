package com.bratator.kb.parsers;

import java.util.Enumeration;

/**
 * Abstract item representation
 */
public interface IItem {
    /**
     * Adds child <tt>item</tt> to the current item
     */
    void addChild(IItem item);

    /**
     * Returns enumeration of children
     */
    Enumeration getChildren();
}
