/*
 * Helpers the parsers share: moving a Tokenizer to the next element or to a named element,
 * collecting an OBJECT section's PARAM entries, reading a tag's attributes through TagTokenizer,
 * and decoding entities. Running out of input surfaces as EndException from the navigation methods
 * and as KBException from parseObjectParams.
 */
package com.bratator.kb.applet.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Hashtable;

class ParseUtils
{
	/**
     * Parses params from the <OBJECT> section
     */
	static Hashtable parseObjectParams(Tokenizer tokenizer)
		throws IOException, KBException
	{
		// Each PARAM start tag adds its entity-decoded name and value. PARAM close tags and
		// non-tag tokens are skipped, and any other close tag ends the section. Any other start
		// tag inside is an error.
		Hashtable params = new Hashtable();
		while (true) {
			int type = tokenizer.next();
			if (type == Tokenizer.END_DOCUMENT) {
				throw new KBException("Unexpected end of file");
			}
			if (type == Tokenizer.START_TAG) {
				String param = tokenizer.getContent();
				String elementName = ParseUtils.getElementName(param);
				if (!elementName.equalsIgnoreCase(ELM_PARAM))
					throw new KBException("Unexpected element inside 'Object' section");
				Hashtable attributes = new Hashtable();
				ParseUtils.collectAttributes(param, attributes);
				String paramName = decodeEntities((String)attributes.get(ATTR_NAME));
				String paramValue = decodeEntities((String)attributes.get(ATTR_VALUE));
				params.put(paramName, paramValue);
			} else
			if (type == Tokenizer.END_TAG) {
				String elementName = ParseUtils.getElementName(tokenizer.getContent());
				if (ELM_PARAM.equalsIgnoreCase(elementName))
					continue;
				else
					return params;
			}
		}
	}

	/**
	 * Replaces &lt;, &gt;, &apos; and &quot; with their characters, so "&lt;b&gt;" gives "<b>"; an
	 * '&' with no later ';' is copied unchanged.
	 */
	public static String decodeEntities(String src)
	{
		StringBuffer sb = new StringBuffer();
		int cur = 0;
		int start = 0;
		int end;
		String symbol;
		while (cur < src.length()) {
			cur = src.indexOf('&', start);
			if (cur == -1) {
				sb.append(src.substring(start));
				break;
			}
			sb.append(src.substring(start, cur));
			end = src.indexOf(';', cur);
			if (end == -1) {
				sb.append(src.substring(cur));
				break;
			}
			symbol = src.substring(cur + 1, end);
			// A doubly escaped entity such as "&amp;quot;" is read by the name after the amp,
			// giving a single quote character.
			if ("amp".equals(symbol)) {
				int next = src.indexOf(';', end + 1);
				if (next != -1) {
					symbol = src.substring(end + 1, next);
					end = next;
				}
			}
			if ("lt".equals(symbol)) {
				sb.append("<");
			} else if ("gt".equals(symbol)) {
				sb.append(">");
			} else if ("apos".equals(symbol)) {
				sb.append("'");
			} else if ("quot".equals(symbol)) {
				sb.append("\"");
			}
			start = end + 1;
		}
		return sb.toString();
	}
	
	/**
	 * Replaces decimal character references, so "A&#66;C" gives "ABC". Named entities are left as
	 * they are.
	 */
	public static String decode(String src)
	{
		StringBuffer sb = new StringBuffer();
		int cur = 0;
		int start = 0;
		int end;
		String usymbol;
		int code;
		while (cur < src.length()) {
			cur = src.indexOf("&#", start);
			if (cur == -1) {
				sb.append(src.substring(start));
				break;
			}
			sb.append(src.substring(start, cur));
			end = src.indexOf(';', cur);
			// The digits up to the next ';' are read in base 10; anything else there makes
			// parseInt throw NumberFormatException.
			usymbol = src.substring(cur + 2, end);
			code = Integer.parseInt(usymbol, 10);
			sb.append((new Character((char)code)).charValue());
			start = end + 1;
		}
		return sb.toString();
	}


	//
	// Navigation
	//

	static void gotoElement(Tokenizer tok, String elementName)
		throws IOException, KBException, EndException
	{
		// Stops on the first start tag whose name matches ignoring case, leaving the tokenizer on
		// it. Non-matching start tags are released, and reaching the document end throws
		// EndException.
		int type;
		do {
			type = tok.next();
			if (type == Tokenizer.START_TAG) {
				String elem = getElementName(tok.getContent(false));
				if (elem.equalsIgnoreCase(elementName))
					return;
				else
					tok.releaseBuffer();
			}
		} while (type != Tokenizer.END_DOCUMENT);
		throw new EndException();
	}

	/**
	 * Returns Tokenizer.START_TAG for an open tag or Tokenizer.END_TAG for a close tag, skips other
	 * tokens, and throws EndException at end of input.
	 */
	static int gotoNextElement(Tokenizer tokenizer)
		throws IOException, KBException, EndException
	{
		int type;
		do {
			type = tokenizer.next();
			if (type == Tokenizer.START_TAG || type == Tokenizer.END_TAG)
				return type;
			else
				continue;
		} while (type != Tokenizer.END_DOCUMENT);
		throw new EndException();
	}

	//
	// HTML stuff
	//

	static String getElementName(String tag)
	{
		// Returns the name with any leading '/' removed, so callers compare open and close tags by
		// the bare name.
		TagTokenizer tagTokenizer = new TagTokenizer(tag);
		while (tagTokenizer.next() != TagTokenizer.ELEMENT_NAME) { }
		return tagTokenizer.content();
	}

	static void collectAttributes(String in, Hashtable attrs)
		throws KBException
	{
		// Every attribute name must be followed by a quoted value, else KBException; a repeated
		// name keeps its last value. Keys keep their case, so lookups such as "value" match only
		// that spelling.
		TagTokenizer tok = new TagTokenizer(in);
		int type;
	    while ((type = tok.next()) != TagTokenizer.END_OF_INPUT) {
	    	if (type == TagTokenizer.ATTRIBUTE_NAME) {
	    		String attributeName = tok.content();
			    if (tok.next() == TagTokenizer.ATTRIBUTE_VALUE) {
	    			String attributeValue = tok.content();
				    attrs.put(attributeName, attributeValue);
			    } else
				    throw new KBException("Attribute value is not specified");
		    }
        }
	}

	static Hashtable collectAttributes(String in)
		throws KBException
	{
		Hashtable result = new Hashtable();
		collectAttributes(in, result);
		return result;
	}

	/**
	 * ELM_PARAM is compared to element names ignoring case, while the attribute names are
	 * Hashtable keys matched exactly.
	 */
	private static String ELM_PARAM = "param";
	private static String ATTR_NAME = "name";
	private static String ATTR_VALUE = "value";
}
