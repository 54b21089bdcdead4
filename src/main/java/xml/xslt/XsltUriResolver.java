/*
 * Resolves stylesheet, import and include references to readers from the reader factory, limited
 * to URLs under the start URL. Every reader it opens is kept until close(), which closes them all
 * and ignores close failures.
 */
package xml.xslt;

import com.bratator.util.Strings;
import com.bratator.util.Urls;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import xml.util.StartUrl;

public class XsltUriResolver implements URIResolver {
	public XsltUriResolver(IXsltReaderFactory readerFactory, StartUrl startUrl) throws TransformerException {
		try {
			readerFactory_ = readerFactory;
			startUrl_      = startUrl;
			startURI_      = new URI(startUrl_.getEncodedString());
		}
		catch (URISyntaxException exc) {
			throw new TransformerException(exc);
		}
	}
	
	public Source resolve(String href) throws TransformerException {
		return resolve(href, null);
	}
	
	/**
	 * Used to resolve "import" and "include" in "XSLT" resource
	 */
	@Override
	public Source resolve(String href, String base) throws TransformerException {
		//All fragment identifiers should be excluded
		int index = href.lastIndexOf('#');
		// For example "dir/a.xsl?v=2#top" loses "#top" here and "?v=2" below, leaving "dir/a.xsl".
		if (index != -1) {
			href = href.substring(0, index);
		}
		//All query parts should be excluded
		index = href.indexOf('?');
		if (index != -1) {
			href = href.substring(0, index);
		}
		//Normalize href to an encoded url
		String normalizedHref = StartUrl.createStartUrl(Urls.decodeUrl(href)).getEncodedString();
		// An empty result, an absolute URL not under the start URL, or a relative one whose base
		// is not under it falls through to return null, which leaves resolution to the processor's
		// default.
		if (Strings.hasContent(normalizedHref)) {
			if (StartUrl.isAbsoluteUrl(normalizedHref)) {
				if (isPrefixForUrl(normalizedHref)) {
					URI pathInStream = startURI_.relativize(URI.create(normalizedHref));
					return createSource(pathInStream, normalizedHref);
				}
			}
			else {
				// With no base, the href is read relative to the start URL, and its system id is
				// the matching child URL of the start URL.
				if (Strings.isEmpty(base)) {
					return createSource(URI.create(normalizedHref), 
										startUrl_.getChildUrl(Urls.decodeUrl(normalizedHref)).getEncodedString());
				}

				if (isPrefixForUrl(base)) {
					//normalizedHref is relative url from base
					URI hrefUri = URI.create(normalizedHref);
					URI baseUri = URI.create(base);
					// The href is resolved against the base, and the result is made relative to
					// the start URI again unless the start URI is empty. The absolute form becomes
					// the system id so that nested imports resolve from it.
					URI absUri  = baseUri.resolve(hrefUri);
					//Create URI relative to startUrl
					URI relativeUri = absUri;
					if (Strings.hasContent(startURI_.toString())) {
						relativeUri = startURI_.relativize(absUri);
					}
					return createSource(relativeUri, absUri.toString());
				}
			}
		}
		return null;
	}	

	public void close() {
		for (Reader reader : readers_) {
			try {
				reader.close();
			}
			catch (IOException exc) {
				//Ignore
			}
		}
		readers_.clear();
	}
	
	private boolean isPrefixForUrl(String href) {
		return href != null && startUrl_.isPrefixFor(Urls.decodeUrl(href));
	}
	private Source createSource(URI href, String systemId) throws TransformerException {
		Reader reader = readerFactory_.createReader(startUrl_, href);
		readers_.add(reader);
		return new StreamSource(reader, systemId);
	}

	private final StartUrl startUrl_;
	private final URI startURI_;
	private IXsltReaderFactory readerFactory_;
	private List<Reader> readers_ = new ArrayList<Reader>();
}
