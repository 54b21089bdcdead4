package com.bratator.kb.parsers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p/>
 * TOC tree item holding the parameters of its OBJECT section.
 */

public class TocItem implements IItem {

    private Vector<TocItem> children_ = new Vector<TocItem>();

    /**
     * PARAM name/value pairs of this item's OBJECT section, kept as passed. The root's table is
     * empty.
     */
    private Hashtable<String, String> params_;

    public TocItem() {
        this(new Hashtable());
    }

    /**
     * Creates a new item.
     *
     * @param params Item parameters
     */
    public TocItem(Hashtable params) {
        params_ = params;
    }

    /**
     * Returns parameter <tt>paramName</tt> string's value.
     */
    public String getParam(String paramName) {
        // Null when the parameter is absent.
        return params_.get(paramName);
    }

    /**
     * Appends item <tt>item</tt> to children item list.
     */
    public void addChild(IItem item) {
        // Only TocItem children are accepted; any other IItem throws ClassCastException.
        children_.addElement((TocItem)item);
    }

    /**
     * Returns enumeration of children items.
     */
    public Enumeration<TocItem> getChildren() {
        return children_.elements();
    }

    /**
     * Returns the stored table itself, not a copy.
     */
    public Hashtable<String, String> getParams() {
        return params_;
    }

    public boolean hasChildren() {
        return !children_.isEmpty();
    }

}
