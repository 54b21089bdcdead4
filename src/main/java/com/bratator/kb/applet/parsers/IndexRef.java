/*
 * A reference's display name and path, as read from an index entry.
 */
package com.bratator.kb.applet.parsers;

public class IndexRef
{

	public IndexRef(String name, String path)
	{
		this.name = name;
		this.path = path;
	}
	
	public String name;
	public String path;
}
