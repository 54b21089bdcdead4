/*
 * Wraps a document's root element in a fixed chain of nested elements, giving absolute XPath
 * addresses the start levels they expect. The level names are copied when the adjuster is built.
 * With no levels, the document is returned as is.
 */
package com.bratator.kb.index.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import xml.util.DocumentBuilderPool;

public class StartAddressAdjuster {
    public StartAddressAdjuster(Collection<String> levels) {
        // The copy keeps later changes to the builder's list from affecting this adjuster.
        levels_ = new ArrayList<String>(levels);
    }

    public Document adjustStartElement(Document sourceDocument) throws ParserConfigurationException {	
		if (levels_.isEmpty()) {
			// The caller gets the same document, not a copy.
			return sourceDocument;
		}
    	
	    DocumentBuilder documentBuilder = DocumentBuilderPool.instance().acquire();
	    try {
	       Document document = documentBuilder.newDocument();
	       Node node = buildPath(document);
	       // The source root is deep-copied, so the source document is left unchanged. With levels
	       // ["kb","page"], the result is <kb><page><root>…</root></page></kb>.
	       Node sourceNode = document.importNode(sourceDocument.getDocumentElement(), true);
	       node.appendChild(sourceNode);
	       return document;
	    } finally {
	       // The builder is returned to the pool even if building fails.
	       DocumentBuilderPool.instance().release(documentBuilder);
	    }
    }
    
    private Node buildPath(Document document) {
    	Node node = document;
    	for(String level: levels_) {			
			node = node.appendChild(document.createElement(level));
    	}
		return node;
	}

	private Collection<String> levels_ = new LinkedList<String>();    	
}
