package com.bratator.kb.parsers;

import java.util.Hashtable;

/**
 * Collection of KB's data. Includes global KB variables ('Global' scope) and
 * item-tree.
 */

public class Header {

    /**
     * PARAM values of the first OBJECT section, stored as passed rather than copied.
     */
    private Hashtable globalParams_;

    /**
     * Stays null when input ends before the outermost UL closes.
     */
    private IItem leadingItem_;

    /**
     * Sets global variables of KB.
     */
    public void addGlobalParams(Hashtable params) {
        globalParams_ = params;
    }

    public void setLeadingItem(IItem leading) {
        leadingItem_ = leading;
    }

    public IItem getLeadingItem() {
        return leadingItem_;
    }

    public Hashtable getParams() {
        return globalParams_;
    }
}
