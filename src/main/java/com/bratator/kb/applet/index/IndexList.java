/*
 * List with two lookups over the root's direct children only: its first child, and the first child
 * whose caption starts with given text.
 */
package com.bratator.kb.applet.index;

import com.bratator.kb.applet.gui.AwtList;
import com.bratator.kb.applet.gui.AwtListNode;

import java.util.Enumeration;

public class IndexList extends AwtList
{
	public AwtListNode getFirstChild()
	{
		if (getRoot().hasChildren()) {
			return (AwtListNode)getRoot().getChildren().elementAt(0);	
		} else
			return null;
	}
	
	public AwtListNode findNodeByCaption(String text)
	{
		// Lower-casing both sides makes the prefix match ignore case, so "pri" finds "Printing";
		// nested nodes are never searched.
		text = text.toLowerCase();
		Enumeration it = getRoot().getChildren().elements();
		while (it.hasMoreElements()) {
			AwtListNode node = (AwtListNode)it.nextElement();
			String caption = node.getCaption();
			if (caption.toLowerCase().startsWith(text))
				return node;
		}
		return null;
	}
}
