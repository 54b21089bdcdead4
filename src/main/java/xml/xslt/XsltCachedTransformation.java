/*
 * Runs XSLT stylesheets with compiled transformations cached per instance, keyed by stylesheet URL
 * or by the Source's system id. Input may be BinaryData decoded as text, an input file URL, or an
 * InputSource. Every public apply looks up or compiles the transformation and hands it to one of
 * two private apply methods. Those run it without a caller entity resolver and call its close() in
 * a finally block, while the transformation stays in the map for reuse. close() closes every
 * cached transformation.
 */
package xml.xslt;

import com.bratator.util.StringPair;
import com.bratator.util.UTF8;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;

import util.BinaryData;
import util.InputStream;

import xml.util.StartUrl;

public class XsltCachedTransformation {
	public XsltCachedTransformation(IXsltReaderFactory readerFactory, StartUrl  startUrl) throws TransformerException {
		readerFactory_   = readerFactory;
		startUrl_        = startUrl;
		transformations_ = new HashMap<String, XsltTransformation>();
	}	
	public void apply(String xslPath, BinaryData input, OutputStream output) throws TransformerException {
		// Applies with no parameters and no output properties.
		apply(xslPath, input, output, Collections.emptyList(), Collections.emptyList());
	}
	public void apply(String xslPath, BinaryData input, OutputStream output, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		// The BinaryData is read through util.InputStream and decoded with the decoder returned by
		// UTF8.getDecoder().
		InputStreamReader reader = new InputStreamReader(new InputStream(input), UTF8.getDecoder());
		InputSource source = new InputSource(reader);
		apply(getTransformation(xslPath), source, output, parameters, outputProperties);
	}
	public void apply(String xslPath, String inputFilePath, OutputStream output, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		apply(getTransformation(xslPath), inputFilePath, output, parameters, outputProperties);
	}
	public void apply(Source xsl, InputSource input, OutputStream output) throws TransformerException {
		apply(xsl, input, output, Collections.emptyList(), Collections.emptyList());
	}
	public void apply(Source xsl, InputSource input, OutputStream output, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		apply(getTransformation(xsl), input, output, parameters, outputProperties);
	}

	private void apply(XsltTransformation xsltTransformation, InputSource input, OutputStream output, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		try {
			// A null resolver makes XsltTransformation fall back to its own entity resolver, built
			// from the same reader factory and start URL.
			xsltTransformation.apply(input, output, null, parameters, outputProperties);
		}
		finally {
			if (xsltTransformation != null) {
				xsltTransformation.close();
			}
		}
	}

	private void apply(XsltTransformation xsltTransformation, String inputFilePath, OutputStream output, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		try {
			xsltTransformation.apply(inputFilePath, output, parameters, outputProperties);
		}
		finally {
			if (xsltTransformation != null) {
				xsltTransformation.close();
			}
		}
		
	}
	
	/**
	 * A Source without a system id has no cache key, so it is compiled anew on each call and never
	 * stored. With an id, the first Source seen for that id is compiled and later Sources with the
	 * same id reuse it.
	 */
	private XsltTransformation getTransformation(Source xsl) throws TransformerException {
		String systemId = xsl.getSystemId();
		if (systemId == null) {
			return new XsltTransformation(xsl, startUrl_, readerFactory_);
		}
		XsltTransformation transformation = transformations_.get(systemId);
		if (transformation == null) {
			transformation = new XsltTransformation(xsl, startUrl_, readerFactory_);
			transformations_.put(systemId, transformation);
		}
		return transformation;
	}
	
	/**
	 * Keyed by the URL string exactly as given, so differently spelled URLs for one stylesheet
	 * compile separately.
	 */
	private XsltTransformation getTransformation(String xslUrl) throws TransformerException {
		XsltTransformation transformation = transformations_.get(xslUrl);
		if (transformation == null) {
			transformation = new XsltTransformation(xslUrl, startUrl_, readerFactory_);
			transformations_.put(xslUrl, transformation);
		}
		return transformation;
	}	

	public void close() {
		for (XsltTransformation xslTransformation : transformations_.values()) {
			xslTransformation.close();
		}
	}
	
	private IXsltReaderFactory readerFactory_;
	private StartUrl startUrl_;
	private Map<String, XsltTransformation> transformations_;
}
