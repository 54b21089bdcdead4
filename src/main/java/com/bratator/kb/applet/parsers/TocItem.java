/*
 * Tree node pairing an optional parameter table with ordered children.
 */
package com.bratator.kb.applet.parsers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TocItem implements IItem
{
	private Vector children_ = new Vector();
	private Hashtable params_;

	public TocItem()
	{
		this(null);
	}

	public TocItem(Hashtable params)
	{
		params_ = params;
	}

	/**
	 * Looks up by exact, case-sensitive name and gives null when the table lacks that name.
	 */
	public String getParam(String paramName)
	{
		return (String)params_.get(paramName);
	}

	public void addChild(IItem item)
	{
		children_.addElement(item);
	}

	public Enumeration getChildren()
	{
		return children_.elements();
	}

	public boolean hasChildren()
	{
		return !children_.isEmpty();
	}
}
