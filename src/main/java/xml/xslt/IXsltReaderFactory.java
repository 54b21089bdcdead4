/*
 * Opens a character Reader for a URI, given the start URL, for stylesheets, imports, entities and
 * input documents.
 */
package xml.xslt;

import java.io.Reader;
import java.net.URI;

import javax.xml.transform.TransformerException;

import xml.util.StartUrl;

public interface IXsltReaderFactory {
	public Reader createReader(StartUrl startUrl, URI uri) throws TransformerException;
}
