package com.bratator.kb.index.impl.xml;

import com.bratator.kb.KBException;
import com.bratator.kb.index.impl.IKBTopicSourceParser;
import com.bratator.kb.index.impl.IKBWordCollector;
import com.bratator.kb.index.impl.StartAddressAdjuster;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Groupware topic XML parser & indexer.
 *
 * @see IKBTopicSourceParser IKBTopicSourceParser
 * @see IKBWordCollector IKBWordCollector
 */
public class KBXmlTopicSourceParser implements IKBTopicSourceParser 
{  
    // the word collector
	private IKBWordCollector collector_;

    /**
     * Sets the word collector
     *
	 * @param collector word collector
	 */
	public void set(IKBWordCollector collector) {
		this.collector_ = collector;
	}

    /**
     * Parses the xml document and calls the collector with the produced DOM
     * document
     * 
     * @param contentBoundary the content boundary adjuster
     * @param source the xml document
     * @param systemId the system id of the xml document
	 * @throws Exception on parsing error
	 */
	public void parse(StartAddressAdjuster contentBoundary, InputStream source
            , String systemId) throws Exception {

		try {
            processStream(contentBoundary, source, systemId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new KBException("cannot parse source", ex);
        }
	}

    /**
     * Creates a DOM document and calls the collector with it
     *
     * @param contentBoundary the content boundary adjuster
     * @param in the xml document
     * @param systemId the system id of the xml document (needed for proper
     * entity substitution)
     */
    private void processStream(StartAddressAdjuster contentBoundary, InputStream in,
            String systemId)
            throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setExpandEntityReferences(false);
        
        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
        documentBuilder.setEntityResolver(new KBXmlTopicEntityResolver());

        Document doc = documentBuilder.parse(in, systemId);

        collector_.collect(doc, contentBoundary);
    }
}
