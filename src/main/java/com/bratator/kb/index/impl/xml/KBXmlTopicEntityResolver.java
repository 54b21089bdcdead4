package com.bratator.kb.index.impl.xml;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A simple entity resolver for the groupware topic XML parsing.
 */
public class KBXmlTopicEntityResolver implements EntityResolver {
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		return new InputSource(systemId);
	}
}
