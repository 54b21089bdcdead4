/*
 * Tree node the parsers build: it takes and enumerates child items.
 */
package com.bratator.kb.applet.parsers;

import java.util.Enumeration;

public interface IItem
{
	public void addChild(IItem item);
	public Enumeration getChildren();
}
