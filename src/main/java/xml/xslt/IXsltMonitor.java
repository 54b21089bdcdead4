/*
 * Reports whether the resource at a URI has changed, which decides when a cached stylesheet is
 * recompiled.
 */
package xml.xslt;

import java.net.URI;

public interface IXsltMonitor {
	public boolean isModified(URI uri);
}
