/*
 * Parse result: the OBJECT section's global parameters and the root of the item tree.
 */
package com.bratator.kb.applet.parsers;

import java.util.Hashtable;

public class Header
{
	private Hashtable globalParams_;
	private IItem leadingItem_;

	public void addGlobalParams(Hashtable params)
	{
		globalParams_ = params;
	}
	
	public void setLeadingItem(IItem leading)
	{
		leadingItem_ = leading;
	}

	public IItem getLeadingItem()
	{
		return leadingItem_;
	}
}
