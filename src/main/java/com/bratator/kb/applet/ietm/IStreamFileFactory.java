/*
 * Creates the IStreamFile that opens the file at a given full path.
 */
package com.bratator.kb.applet.ietm;

public interface IStreamFileFactory
{
	IStreamFile createInstance( String fullPath );
}
