/*
 * Compiles one XSLT stylesheet into Templates and applies it to XML input. Both constructor
 * families first call createFactory, which builds the error listener, URI resolver and default
 * entity resolver from the reader factory and start URL. They then call initTransformation, which
 * compiles the stylesheet and turns any recorded error into an exception. Each apply creates a
 * fresh Transformer from the Templates, sets parameters and output properties, parses the input
 * with a SAX reader and fails if the listener recorded errors. close() releases the readers the
 * URI resolver opened.
 */
package xml.xslt;

import com.bratator.util.StringPair;
import com.bratator.util.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import xml.util.StartUrl;

public class XsltTransformation {
	public XsltTransformation(String xslUrl, StartUrl startUrl, IXsltReaderFactory readerFactory) throws TransformerException {
		this(xslUrl, startUrl, readerFactory, Collections.emptyList(), Collections.emptyList());
	}
	
	public XsltTransformation(String xslUrl, StartUrl startUrl, IXsltReaderFactory readerFactory, 
								Collection<StringPair> defaultParameters, Collection<StringPair> defaultOutputProperties) throws TransformerException {
		TransformerFactory factory = createFactory(readerFactory, startUrl);
		// Depends on createFactory having run first, since that is where uriResolver_ is assigned;
		// the URL is encoded through StartUrl and loaded through the same resolver that serves
		// imports and includes.
		Source source = uriResolver_.resolve(StartUrl.createStartUrl(xslUrl).getEncodedString());
		initTransformation(source, factory, defaultParameters, defaultOutputProperties);
	}

	public XsltTransformation(Source xsl, StartUrl startUrl, IXsltReaderFactory readerFactory) 
			throws TransformerException {
		this(xsl, startUrl, readerFactory, Collections.emptyList(), Collections.emptyList());
	}
	
	public XsltTransformation(Source xsl, StartUrl startUrl, IXsltReaderFactory readerFactory, 
			Collection<StringPair> defaultParameters, Collection<StringPair> defaultOutputProperties) 
					throws TransformerException {
		TransformerFactory factory = createFactory(readerFactory, startUrl);
		initTransformation(xsl, factory, defaultParameters, defaultOutputProperties);
	}
	
	/**
	 * Besides returning the factory, this assigns listener_, startUrl_, readerFactory_,
	 * uriResolver_ and entityResolver_, so it must run before any use of them.
	 */
	private TransformerFactory createFactory(IXsltReaderFactory readerFactory, StartUrl startUrl) throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		listener_ = new XsltErrorListener(factory.getErrorListener());
		factory.setErrorListener(listener_);
		startUrl_ = startUrl;
		readerFactory_ = readerFactory;
		uriResolver_ = new XsltUriResolver(readerFactory_, startUrl_);
		entityResolver_ = new DefaultEntityResolver(readerFactory_, startUrl_);
		factory.setURIResolver(uriResolver_);
		return factory;
	}
	
	private void initTransformation(Source xsl, TransformerFactory factory, 
			Collection<StringPair> defaultParameters, Collection<StringPair> defaultOutputProperties) throws TransformerException {
		defaultParameters_      = defaultParameters;
		defaultOutputProperties_ = defaultOutputProperties;
		try {
			// Errors can reach the listener without newTemplates throwing, hence the extra
			// hasErrors check. The TransformerException thrown there is not a
			// TransformerConfigurationException, so the catch below does not rewrap it.
			templates_ = factory.newTemplates(xsl);
			if (listener_ != null && listener_.hasErrors()) {
				throw new TransformerException("Cannot parse XSL: " + listener_.getMessages());
			}
		}
		catch (TransformerConfigurationException exc) {
			String message = exc.getMessage();
			if (listener_ != null) {
				// For example, listener text "XSLT ERROR: x\r\n" and exception message "bad" give
				// "XSLT ERROR: x\r\n: bad"; an empty exception message adds nothing after the
				// listener text.
				message = listener_.getMessages() + (Strings.hasContent(message) ? ": " + message : "");
			}
			throw new TransformerException(message);
		}
	}
	
	/**
	 * Transform input xml by using pre-defined templates
	 * @param inputFileUrl - path to the input xml file
	 * @throws TransformerException 
	 */
	public void apply(String inputFileUrl, OutputStream output) throws TransformerException {
		apply(inputFileUrl, output, defaultParameters_, defaultOutputProperties_);
	}
	
	public void apply(String inputFileUrl, OutputStream output,
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		try {
			// The system id is set to the encoded URL so relative references in the document can
			// resolve against it. The reader is closed after the transformation whether or not it
			// succeeds, and an IOException becomes a TransformerException.
			String encodedInputFileUrl = StartUrl.createStartUrl(inputFileUrl).getEncodedString();
			Reader reader = readerFactory_.createReader(startUrl_, URI.create(encodedInputFileUrl));
			try {
				InputSource source = new InputSource(reader);
				source.setSystemId(encodedInputFileUrl);
				apply(source, output, null, parameters, outputProperties);
			}
			finally {
				reader.close();
			}
		}
		catch (IOException exc) {
			throw new TransformerException(exc);
		}

	}
	
	/**
	 * Transform input xml by using pre-defined templates
	 * @param source input XML
	 * @throws TransformerException 
	 */
	public void apply(InputSource source, OutputStream output, EntityResolver resolver) throws TransformerException {
		apply(source, output, resolver, defaultParameters_, defaultOutputProperties_);
	}
	
	public void apply(InputSource source, OutputStream output, EntityResolver resolver,
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		// A new Transformer per call keeps one call's parameters and output properties from
		// reaching other calls on the same Templates.
		Transformer transformer = getTransformer(parameters, outputProperties);

		final StreamResult res = new StreamResult(output);
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// External general and parameter entities are not loaded, and the last feature stops
			// external DTD loading when not validating. A parser that does not recognise one of
			// these features throws from setFeature, and the call then fails as a
			// TransformerException.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// A caller-supplied resolver replaces the default one built in createFactory.
			if (resolver == null) {
				reader.setEntityResolver(entityResolver_);
			}
			else {
				reader.setEntityResolver(resolver);
			}
			final SAXSource xml = new SAXSource(reader, source);
			transformer.transform(xml, res);
			if (listener_ != null && listener_.hasErrors()) {
				throw new TransformerException(listener_.getMessages());
			}
		}
		catch (SAXException exc) {
			throw new TransformerException(exc);
		}
	}

	/**
	 * A pair is applied only when both name and value have content, so an empty value cannot set
	 * or clear a parameter; a null collection is skipped.
	 */
	private Transformer getTransformer(Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerConfigurationException {
		final Transformer transformer = templates_.newTransformer();
		transformer.setErrorListener(listener_);
		transformer.setURIResolver(uriResolver_);

		if (parameters != null) {
			for (StringPair param : parameters) {
				String name  = param.first;
				String value = param.second;
				if (Strings.hasContent(name) && Strings.hasContent(value)) {
					transformer.setParameter(name, value);
				}
			}
		}
		if (outputProperties != null) {
			for (StringPair outputProperty : outputProperties) {
				String name  = outputProperty.first;
				String value = outputProperty.second;
				if (Strings.hasContent(name) && Strings.hasContent(value)) {
					transformer.setOutputProperty(name, value);
				}
			}
		}
		return transformer;
	}

	
	public void close() {
		if (uriResolver_ != null) {
			uriResolver_.close();
		}
	}
	
	private Collection<StringPair> defaultParameters_;
	private Collection<StringPair> defaultOutputProperties_;
	private IXsltReaderFactory readerFactory_;
	private StartUrl startUrl_;
	private XsltErrorListener listener_;
	private XsltUriResolver uriResolver_;
	private EntityResolver entityResolver_;
	private Templates templates_;
}
