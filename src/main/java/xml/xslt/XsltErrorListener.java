/*
 * Error listener that records every warning, error and fatal error as text and then forwards it to
 * the listener it wraps, so the default reporting still happens. Messages accumulate per category
 * in a StringBuilder; getErrors joins errors and fatal errors, and getMessages puts warnings
 * before them.
 */
package xml.xslt;

import com.bratator.util.Strings;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class XsltErrorListener implements ErrorListener {
	public XsltErrorListener(ErrorListener defaultErrorListener) {
		defaultErrorListener_ = defaultErrorListener;
		messages_ = new HashMap<String, StringBuilder>();
		messages_.put(WARNING, new StringBuilder());
		messages_.put(ERROR, new StringBuilder());
		messages_.put(FATAL_ERROR, new StringBuilder());
	}

	@Override
	public void warning(TransformerException exc) throws TransformerException {
		addMessage(WARNING, exc);
		defaultErrorListener_.warning(exc);
	}

	@Override
	public void error(TransformerException exc) throws TransformerException {
		addMessage(ERROR, exc);
		defaultErrorListener_.error(exc);
	}

	@Override
	public void fatalError(TransformerException exc) throws TransformerException {
		addMessage(FATAL_ERROR, exc);
		defaultErrorListener_.fatalError(exc);
	}

	public boolean hasMessages() {
		return Strings.hasContent(getMessages());
	}
	
	/**
	 * Warnings alone never make this true, so callers can decide failure on it while still
	 * reporting warnings through getMessages.
	 */
	public boolean hasErrors() {
		return Strings.hasContent(getErrors());
	}
	
	public String getMessages() {
		return getMessage(WARNING) + getErrors();
	}
	
	public String getErrors() {
		return getMessage(ERROR) + getMessage(FATAL_ERROR);
	}
	
	private String getMessage(String category) {
		StringBuilder sb = messages_.get(category);
		return (sb != null && sb.length() > 0) ? sb.toString() : "";
	}

	/**
	 * Each entry becomes one line; for example an error yields "XSLT ERROR: " followed by the
	 * exception's message and location and then CRLF.
	 */
	private void addMessage(String category, TransformerException exc) {
		StringBuilder sb = messages_.get(category);
		if (sb != null) {
			sb.append(category).append(": ")
				.append(exc.getMessageAndLocation())
				.append("\r\n");
		}
	}
	
	private final static String WARNING   = "XSLT WARNING";
	private final static String ERROR       = "XSLT ERROR";
	private final static String FATAL_ERROR = "XSLT FATAL ERROR";

	private final ErrorListener  defaultErrorListener_;
	private final Map<String, StringBuilder> messages_;
}
