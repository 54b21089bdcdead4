/*
 * Index tree node: a caption, ordered children and the references an entry points to; IndexParser
 * fills it and the index pane reads it.
 */
package com.bratator.kb.applet.parsers;

import java.util.Enumeration;
import java.util.Vector;

public class IndexItem implements IItem
{
	private Vector children_ = new Vector();
	private Vector references_ = new Vector();
	private String caption_;

	IndexItem() { }

	public void addChild(IItem child)
	{
		children_.addElement(child);
	}

	public Enumeration getChildren()
	{
		return children_.elements();
	}

	public boolean hasChildren()
	{
		return !children_.isEmpty();
	}

	public void setCaption(String caption)
	{
		caption_ = caption;
	}

	public String getCaption()
	{
		return caption_;
	}

	public void addIndexRef(IndexRef ref)
	{
		references_.addElement(ref);
	}

	/**
	 * Returns the live vector, so callers share it with this item.
	 */
	public Vector getIndexRefs()
	{
		return references_;
	}
}
