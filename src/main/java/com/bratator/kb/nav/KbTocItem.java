package com.bratator.kb.nav;

import com.bratator.kb.KBUtils;
import com.bratator.kb.parsers.TocItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a GroupWare TOC item. This item can represents both TOC item itself
 * and INDEX item too.
 */
public class KbTocItem
{
    /** parameter name constant */
    public static final String ID_PARAM = "id";

    /** parameter name constant */
    public static final String NAME_PARAM = "Name";

    /** parameter name constant */
    public static final String LOCAL_PARAM = "Local";

	
	// Constructs an TOC structure
	public static KbTocItem createTocStructure(TocItem root)
	{
		KbTocItem rootItem = new KbTocItem(root.getParams());
		addTocChildItems(root, rootItem);
		return rootItem;
	}

	// Constructs an TOC child items
	private static void addTocChildItems(TocItem parent, KbTocItem parentItem)
	{
		for(Enumeration en = parent.getChildren(); en.hasMoreElements();)
		{
			TocItem child = (TocItem)en.nextElement();
			KbTocItem childItem = new KbTocItem(child.getParams());

			addTocChildItems(child, childItem);
			parentItem.addChild(childItem);
		}
	}

	/** item parameters */
	private Hashtable params_;
	
    /** vector of children */
    private Vector children_;

    /** 
     * Constructs a KBTocItem with link and direct parameters.
     * @param params item parameters
     */
    public KbTocItem(Hashtable params)
    {
        params_ = params;
        children_ = null;

        String href = (String)params.get(LOCAL_PARAM);
        if (href != null)
        {
            params.put(LOCAL_PARAM, KBUtils.normalizePath(href));
        }
    }

    /**
     * Constructs a KBTocItem with at least a name.
     * @param name item name
     */
    public KbTocItem(String name)
    {
        this(new Hashtable());
        addParam(NAME_PARAM, name);
    }
    
    /**
     * Constructs a KBTocItem with a name and a local link.
     * @param name item name
     * @param href local link
     */
    public KbTocItem(String name, String href)
    {
        this(name);
        addParam(LOCAL_PARAM, href);
    }

    /**
     * Returns item's id parameter.
     * @return item id
     */
    public String getId()
    {
        return getParam(ID_PARAM);
    }

    /**
     * Returns item's name parameter.
     * @return item name
     */
    public String getName()
    {
        return getParam(NAME_PARAM);
    }

    /**
     * Returns item's local link.
     * @return local link
     */
    public String getHref()
    {
        return getParam(LOCAL_PARAM);
    }

    /**
     * Sets a new parameter.
     * @param name name of new parameter
     * @param value value of new parameter
     */
    public void addParam(String name, String value)
    {
        params_.put(name, value != null ? value : "");
    }

    /**
     * Returns parameter identified by provided name.
     * @param name name of requested parameter
     * @return parameter value
     */
    public String getParam(String name)
    {
        return (String)params_.get(name);
    }

    /**
     * Adds a child to this TOC item.
     * @param childItem a child to add
     */
    public void addChild(KbTocItem childItem)
    {
        if (children_ == null)
        {
            children_ = new Vector();
        }
        
        children_.addElement(childItem);    	
    }
    	
    /**
     * Provides children iteration
     * @return children iterator
     */
    public Enumeration getChildren()
    {
    	return children_ != null ? children_.elements() : null;
    }
}
