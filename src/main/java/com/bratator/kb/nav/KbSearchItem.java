package com.bratator.kb.nav;

import java.util.Vector;

/**
 * This class implements search results.
 */
public class KbSearchItem extends KbTocItem
{
    /** vector of contexts */
    private Vector contexts_;

    /** target id */
    private String targetId_;

    /**
     * Constructs a search item.
     * @param caption an item caption
     * @param link  an item link
     * @param contexts a context list
     * @param targetId a target id
     */
    public KbSearchItem(String caption, String link, Vector contexts, String targetId)
    {
        super(caption, link);

        contexts_ = contexts;
        targetId_ = targetId;
    }


    /**
     * Returns a context list
     * @return context list
     */
    public Vector getContexts()
    {
        return contexts_;
    }

    /**
     * Returns a target id
     * @return target id
     */
    public String getTargetId()
    {
        return targetId_;
    }
    
}
