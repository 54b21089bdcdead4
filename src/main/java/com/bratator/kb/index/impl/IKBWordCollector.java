/*
 * Collects words from a parsed DOM document using the start address adjuster; may fail on parser
 * configuration or xpath evaluation.
 */
package com.bratator.kb.index.impl;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public interface IKBWordCollector {
    void collect(Document document, StartAddressAdjuster startAddressAdjuster)
        throws ParserConfigurationException, XPathExpressionException;
}
