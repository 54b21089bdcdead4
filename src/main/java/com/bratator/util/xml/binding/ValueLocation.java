/*
 * Chooses where Initiator string values come from: one named attribute, the trimmed text of every
 * child with the given name, or the element's own trimmed text, which ignores location.
 */
package com.bratator.util.xml.binding;

import com.bratator.util.xml.XmlElementNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public enum ValueLocation
{
	ATTRIBUTE ()
	{
		public Collection<String> read(XmlElementNode xml, String location)
		{
			// Always yields exactly one value, whatever attributeValue returns, so the initiator
			// runs once.
			return Collections.singleton(xml.attributeValue(location));
		}
	},
	ELEMENT()
	{
		public Collection<String> read(XmlElementNode xml, String location)
		{
			Collection<String> values = new ArrayList<String>();
			// Returns an empty list when no child matches, and then the initiator is not called.
			for (Iterator<XmlElementNode> it = xml.findChildrenByName (location); it.hasNext();) {
				XmlElementNode child = it.next();
				values.add(child.value().trim());
			}
			return values;
		}
	},
	CONTENT()
	{
		public Collection<String> read(XmlElementNode xml, String location)
		{
			return Collections.singleton(xml.value().trim());
		}
	};

	public abstract Collection<String> read(XmlElementNode xml, String location);
}
