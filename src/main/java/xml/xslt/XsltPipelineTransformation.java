/*
 * Chains XSLT stylesheets so that each one's output becomes the next one's input. Stylesheets are
 * compiled in the order addXsltTransformation is called, each with the parameters and output
 * properties given to the constructor. apply runs them in that order over the data.
 */
package xml.xslt;

import com.bratator.util.StringPair;
import com.bratator.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;

import util.BinaryData;
import util.InputStream;
import util.InputStreamData;

import xml.util.StartUrl;

public class XsltPipelineTransformation {
	public XsltPipelineTransformation(IXsltReaderFactory readerFactory, StartUrl startUrl) throws TransformerException {
		this(readerFactory, Collections.emptyList(), startUrl);
	}
	
	public XsltPipelineTransformation(IXsltReaderFactory readerFactory, Collection<StringPair> parameters, StartUrl startUrl) throws TransformerException {
		this(readerFactory, parameters, Collections.emptyList(), startUrl);
	}
	
	public XsltPipelineTransformation(IXsltReaderFactory readerFactory, Collection<StringPair> parameters, Collection<StringPair> outputProperties, StartUrl startUrl) throws TransformerException {
		readerFactory_      = readerFactory;
		parameters_         = parameters;
		outputProperties_   = outputProperties;
		startUrl_           = startUrl;
		transformations_    = new ArrayList<XsltTransformation>();
	}

	/**
	 * Rejects an empty path before compilation; compilation errors from XsltTransformation
	 * propagate to the caller.
	 */
	public void addXsltTransformation(String xslPath) throws TransformerException {
		if (Strings.isEmpty(xslPath)) {
			throw new TransformerException("The empty url is specified for a XSLT transformation script");
		}
		XsltTransformation xsltTransformation = new XsltTransformation(xslPath, startUrl_, readerFactory_, parameters_, outputProperties_);
		transformations_.add(xsltTransformation);
	}

	/**
	 * Each stage writes into a fresh in-memory buffer whose bytes are wrapped as the next
	 * InputSource, and the final stream is set back on the same BinaryData, which is returned.
	 * With no stylesheets added, the original stream is set back unchanged. Any exception,
	 * including runtime ones, is rethrown as a TransformerException.
	 */
	public BinaryData apply(BinaryData data) throws TransformerException {
		try {
			InputSource input = new InputSource(new InputStream(data));
			for (XsltTransformation xslt : transformations_) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				xslt.apply(input, output, null);
				input = new InputSource(new ByteArrayInputStream(output.toByteArray()));
			}
			data.setBdi(new InputStreamData(input.getByteStream()));
			return data;
		}
		catch (Exception exc) {
			throw new TransformerException(exc);
		}
	}

	/**
	 * Releases the readers each stage opened for imports and includes.
	 */
	public void close() {
		for (XsltTransformation xslt : transformations_) {
			xslt.close();
		}
	}
	
	private IXsltReaderFactory         readerFactory_;
	private Collection<StringPair>  parameters_;
	private Collection<StringPair>  outputProperties_;
	private StartUrl                    startUrl_;
	private List<XsltTransformation>    transformations_;
}
