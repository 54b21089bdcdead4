/*
 * Creates a search handler for an ietmPath, given a directory for its index files.
 */
package com.bratator.kb.applet.search;

import java.io.File;

public interface ISearchHandlerFactory
{
	public ISearchHandler createInstance( File indexesDir, String ietmPath );
}
