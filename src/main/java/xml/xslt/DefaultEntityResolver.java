/*
 * Resolves external entities during SAX parsing by turning the system id into a URI and asking the
 * reader factory for a reader relative to the start URL; the public id is ignored. The system id
 * is kept on the returned source, and URI syntax or reader failures surface as a SAXException.
 */
package xml.xslt;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import xml.util.StartUrl;

public class DefaultEntityResolver implements EntityResolver {
	private IXsltReaderFactory factory_;
	private StartUrl startUrl_;

	public DefaultEntityResolver(IXsltReaderFactory factory, StartUrl startUrl) {
		factory_  = factory;
		startUrl_ = startUrl;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		try {
			InputSource source = new InputSource(factory_.createReader(startUrl_, new URI(systemId)));
			source.setSystemId(systemId);
			return source;
		}
		catch (TransformerException exc) {
			throw new SAXException(exc);
		}
		catch (URISyntaxException exc) {
			throw new SAXException(exc);
		}
	}
}
