/*
 * Applies XSLT stylesheets through a process-wide cache of compiled transformations keyed by the
 * stylesheet path string. Each apply call looks up the path under the read lock. When no entry
 * exists or the entry's monitor reports the stylesheet modified, it compiles a new
 * XsltTransformation and stores it under the write lock. The stream overload wraps the input in a
 * reader and delegates to the InputSource overload, which runs the cached transformation and then
 * calls its close().
 */
package xml.xslt;

import com.bratator.util.StringPair;
import com.bratator.util.UTF8;
import com.bratator.util.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.transform.TransformerException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import xml.util.StartUrl;

public class XsltCachedMonitoredTransformation {
	private XsltCachedMonitoredTransformation() {		
	}
	/**
	 * Runs with no stylesheet parameters and no output properties.
	 */
	public static void apply(String xslPath, StartUrl startUrl, IXsltReaderFactory readerFactory, IXsltMonitor monitor, 
			InputStream input, OutputStream output, EntityResolver entResolver) throws TransformerException {
		apply(xslPath, startUrl, readerFactory, monitor, input, output, entResolver, Collections.emptyList(), Collections.emptyList());
	}
	public static void apply(String xslPath, StartUrl startUrl, IXsltReaderFactory readerFactory, IXsltMonitor monitor, 
			InputStream input, OutputStream output, EntityResolver entResolver, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {
		
		try {
			// Closing this reader in the finally block also closes the caller's input stream, and
			// an IOException from closing is rethrown as a TransformerException.
			InputStreamReader reader = new InputStreamReader(input, UTF8.getDecoder());
			try {
				apply(xslPath, startUrl, readerFactory, monitor, new InputSource(reader), output, entResolver, parameters, outputProperties);
			}
			finally {
				reader.close();
			}
		}
		catch (IOException exc) {
			throw new TransformerException(exc);
		}
	}
	public static void apply(String xslPath, StartUrl startUrl, IXsltReaderFactory readerFactory, IXsltMonitor monitor,
			InputSource input, OutputStream output, EntityResolver entResolver, 
			Collection<StringPair> parameters, Collection<StringPair> outputProperties) throws TransformerException {

		XsltTransformation xsltTransformation = null;
		try {
			xsltTransformation = getTransformation(xslPath, startUrl, readerFactory, monitor);
			xsltTransformation.apply(input, output, entResolver, parameters, outputProperties);
		}
		finally {
			if (xsltTransformation != null) {
				xsltTransformation.close();
			}
		}
	}
	
	/**
	 * The startUrl, readerFactory and monitor arguments matter only when an entry is compiled; a
	 * cache hit returns the stored transformation whatever the caller passes. Compilation runs
	 * outside the lock, so two threads missing together may each compile, and the later put
	 * replaces the earlier entry.
	 */
	private static XsltTransformation getTransformation(String xslUrl, StartUrl startUrl, 
			IXsltReaderFactory readerFactory, IXsltMonitor monitor) throws TransformerException {
		
		TransformationEntry entry = null;
		lock_.readLock().lock();
		try {
			entry = transformationEntries_.get(xslUrl);
		}
		finally {
			lock_.readLock().unlock();
		}
		
		if (entry == null || entry.isModified()) {
			XsltTransformation xsltTransformation = new XsltTransformation(xslUrl, startUrl, readerFactory);
			entry = new TransformationEntry(xsltTransformation, monitor, xslUrl);

			lock_.writeLock().lock();
			try {
				transformationEntries_.put(xslUrl, entry);
			}
			finally {
				lock_.writeLock().unlock();
			}
		}
		return entry.getTransformation();
	}
	
	private static final ReadWriteLock lock_ = new ReentrantReadWriteLock();
	private static final Map<String, TransformationEntry> transformationEntries_ = new HashMap<String, TransformationEntry>();
	

	/**
	 * Pairs a compiled transformation with the monitor given when it was compiled; the path is
	 * stored encoded so URI.create can parse it on each isModified check.
	 */
	private static class TransformationEntry {

		TransformationEntry(XsltTransformation transformation, IXsltMonitor monitor, String xslPath) {
			transformation_ = transformation;
			monitor_ = monitor;
			xslPath_ = Urls.encodeFullUrl(xslPath);
		}
		
		XsltTransformation getTransformation() {
			return transformation_;
		}

		boolean isModified() {
			return monitor_.isModified(URI.create(xslPath_));
		}
		
		private XsltTransformation transformation_;
		private IXsltMonitor monitor_;
		private String xslPath_;
	}
}
