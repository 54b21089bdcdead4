/*
 * Turns a DOM document into word occurrences, each tagged with the address whose nodes contained
 * the word. For each configured address, XPath inclusion and exclusion pick nodes from either the
 * original document or one wrapped in start-level elements. The text of those nodes streams into a
 * WordExtractor, which calls addWord back for each word it finds. The current address is switched
 * between texts so that words are attributed to the right address. Word ids come from the shared
 * IKBWords, and occurrences are added to the caller's collection.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.IAddressWithDefinitions;
import com.bratator.kb.index.IKBAddresses;
import com.bratator.util.text.IWordReceiver;
import com.bratator.util.text.WordExtractor;
import com.bratator.util.xml.DOMUtils;

import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KBWordCollector implements IKBWordCollector, IWordReceiver {

    public KBWordCollector(IKBWords words, IKBAddresses addresses, Collection<WordOccurrence> results) {
        words_ = words;
        addresses_ = addresses;
        results_ = results;
        extractor_ = new WordExtractor(this);
    }

    public void collect(Document document, StartAddressAdjuster adjuster) throws ParserConfigurationException, XPathExpressionException {
        // The wrapped copy is built once per document and shared by all absolute addresses.
        Document adjustedDocument = adjuster.adjustStartElement(document);
        for (IAddressWithDefinitions address : addresses_) {
            Document doc = getDocument(address, adjustedDocument, document);
            Iterable<Node> nodes = findNodesByAddress(address, doc);
            for (Node node : nodes) {
                processNodesForAddress(address, node);
            }
        }

        // Flushes the last pending word under the last address, then clears the current address
        // for the next document.
        endDocument();
    }

    private void processNodesForAddress(IAddressWithDefinitions address, Node node) {
        // For an element, only its direct text children are indexed, so text inside nested child
        // elements is skipped unless the XPath selects those elements too.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            processElementForAddress(address, node);
            return;
        }

        // Non-element nodes, such as text or attribute nodes, contribute their own value; a null
        // value is ignored in setAddressValue.
        String textContent = node.getNodeValue();
        setAddressValue(address, textContent);
    }

    private void processElementForAddress(IAddressWithDefinitions address, Node node) {
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() != Node.TEXT_NODE) {
                continue;
            }
            String text = child.getNodeValue();
            setAddressValue(address, text);
        }
    }

    private void setAddressValue(IAddressWithDefinitions address, String text) {
        if (text == null) {
            return;
        }

        setAddressId(address.getId());
        characters(text);
    }

    private Document getDocument(IAddressWithDefinitions address, Document adjustedDocument, Document document) {
        // Absolute addresses are evaluated against the wrapped document so that their paths can
        // include the start levels; relative ones use the document as given.
        if (address.isAbsolute()) {
            return adjustedDocument;
        }
        return document;
    }

    private Iterable<Node> findNodesByAddress(IAddressWithDefinitions address, Document document) throws XPathExpressionException {
        return DOMUtils.findNodesByXpath(document, address.getInclusion(), address.getExclusion());
    }

    private void endDocument() {
		setAddressId(NULL_ADDRESS);
	}

    private void endWord() {
		extractor_.endWord();
    }

    private void characters(String text) {
        char[] ch = text.toCharArray();
        extractor_.characters(ch, 0, ch.length);
    }

    private void setAddressId(long addressId) {
		// The pending word is ended before the id changes, so a word split across two nodes is
		// never glued together or credited to the next address.
		endWord();
		addressId_ = addressId;
		
	}

    public void addWord(String word, char[] context) {
		// Id 0 means no current address: words that arrive before the first address or after
		// endDocument are dropped.
		if (addressId_ == NULL_ADDRESS) {
			return;
		}
		
		// Each call adds an occurrence; whether duplicates collapse depends on the collection
		// passed in, since WordOccurrence defines equals and hashCode.
		results_.add(createWordOccurence(word));
    }

	private WordOccurrence createWordOccurence(String word) {
		// words_.add returns the existing id for a word already seen, so repeated words share one
		// id.
		return new WordOccurrence(words_.add(word), addressId_);
	}

    private IKBWords words_;
    private IKBAddresses addresses_;
    private Collection<WordOccurrence> results_;
    private WordExtractor extractor_;
    private long addressId_;

    private static final long NULL_ADDRESS = 0;
}
