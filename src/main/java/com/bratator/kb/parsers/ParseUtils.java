/*
 * Static helpers shared by the KB parsers. The navigation methods pull tokens from a Tokenizer
 * until a wanted tag and signal the end of input with EndException. getElementName and
 * collectAttributes split a tag's text with TagTokenizer. parseObjectParams combines these to read
 * the PARAM elements of an OBJECT section into a table, decoding names and values with unescape.
 */
package com.bratator.kb.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Hashtable;

class ParseUtils {
    /**
     * Call just after an OBJECT start tag. Each PARAM start tag adds its unescaped name and value,
     * and a repeated name replaces the earlier value. PARAM end tags and non-tag tokens are
     * skipped, the first other end tag stops the loop, and any other start tag or the end of input
     * throws.
     */
    static Hashtable parseObjectParams(Tokenizer tokenizer)
        throws IOException, KBException {
        Hashtable params = new Hashtable();
        while (true) {
            int type = tokenizer.next();
            if (type == Tokenizer.END_DOCUMENT) {
                throw new KBException("Unexpected end of file");
            }
            if (type == Tokenizer.START_TAG) {
                String param = tokenizer.getContent();
                String elementName = getElementName(param);
                if (elementName.equalsIgnoreCase(ELM_PARAM)) {
                    Hashtable attributes = new Hashtable();
                    collectAttributes(param, attributes);
                    String paramName = unescape((String) attributes.get(ATTR_NAME));
                    String paramValue = unescape((String) attributes.get(ATTR_VALUE));
                    params.put(paramName, paramValue);
                } else {
                    throw new KBException("Unexpected element inside 'Object' section");
                }
            } else {
                if (type == Tokenizer.END_TAG) {
                    String elementName = getElementName(tokenizer.getContent());
                    if (ELM_PARAM.equalsIgnoreCase(elementName)) {
                        continue;
                    }
                    break;
                }
            }
        }
        return params;
    }

    /**
     * Decodes the named entities below and decimal &#N; references. Unknown names stay verbatim,
     * and an '&' with no later ';' is copied as is. Example: "x&amp;y&#65;z&" becomes "x&yAz&". An
     * empty string returns empty.
     */
    public static String unescape(String src) {
        StringBuffer sb = new StringBuffer();
        int current = 0;
        int start = 0;
        // start marks the first character not yet copied; each pass copies up to the next '&' and
        // then consumes one reference, or just the '&' when no ';' follows.
        for (; current < src.length(); ) {
            current = src.indexOf('&', start);
            if (current == -1) {
                sb.append(src.substring(start));
                break;
            }
            sb.append(src.substring(start, current));
            // The ';' search does not stop at spaces, so "a&b c;" takes "b c" as the name and,
            // since it is unknown, copies it verbatim.
            int end = src.indexOf(';', current);
            if (end == -1) {
                sb.append("&");
                start = current + 1;
            } else {
                String symbol = src.substring(current + 1, end);
                if (SUBSTITUTION.containsKey(symbol)) {
                    sb.append(SUBSTITUTION.get(symbol));
                } else {
                    if (symbol.startsWith("#")) {
                        String usymbol = symbol.substring(1);
                        try {
                            // Only decimal is accepted, so "&#x41;" is copied verbatim; the char
                            // cast keeps the low 16 bits, so "&#65601;" yields 'A' (65601 - 65536
                            // = 65).
                            int code = Integer.parseInt(usymbol, 10);
                            sb.append(new Character((char) code).charValue());
                        } catch (NumberFormatException e) {
                            sb.append(src.substring(current, end + 1));
                        }
                    }
                    else {
                        sb.append(src.substring(current, end + 1));
                    }
                }
                start = end + 1;
            }
        }
        return sb.toString();
    }

    /**
     * Peeks at each start tag without releasing the buffer, so a matching tag's text stays
     * buffered, while non-matching start tags release the text read so far.
     */
    static void gotoElement(Tokenizer tok, String elementName)
        throws IOException, KBException, EndException {
        while (true) {
            int type = tok.next();
            if (type == Tokenizer.START_TAG) {
                String elem = getElementName(tok.getContent(false));
                if (elem.equalsIgnoreCase(elementName)) {
                    break;
                }
                else {
                    tok.releaseBuffer();                  
                }
            }
            if (type == Tokenizer.END_DOCUMENT) {
                throw new EndException();
            }
        }
    }

    /**
     * Skips text, comment and doctype tokens and returns START_TAG or END_TAG; the end of input
     * throws EndException.
     */
    static int gotoNextElement(Tokenizer tokenizer)
        throws IOException, KBException, EndException {
        while (true) {
            int type = tokenizer.next();
            if (type == Tokenizer.START_TAG ||
                type == Tokenizer.END_TAG) {
                return type;
            }
            if (type == Tokenizer.END_DOCUMENT) {
                throw new EndException();
            }
        }
    }

    /**
     * The first token of a tag is its element name, and content() strips a leading '/', so "</UL>"
     * yields "UL" and "<LI>" yields "LI".
     */
    static String getElementName(String tag) {
        TagTokenizer tagTokenizer = new TagTokenizer(tag);
        while (true) {
            if (tagTokenizer.next() == TagTokenizer.ELEMENT_NAME) {
                break;
            }
        }
        return tagTokenizer.content();
    }

    /**
     * Each attribute name must be followed by a double-quoted value or this throws. Quotes are
     * removed, spaces before '=' are trimmed, and a repeated name keeps the last value; "<param
     * name="Name" value="x">" gives name=Name and value=x.
     */
    static void collectAttributes(String in, Hashtable attrs)
        throws KBException {
        TagTokenizer tok = new TagTokenizer(in);
        int type;
        while ( (type = tok.next()) != TagTokenizer.END_OF_INPUT) {
            if (type == TagTokenizer.ATTRIBUTE_NAME) {
                String attributeName = tok.content();
                if (tok.next() == TagTokenizer.ATTRIBUTE_VALUE) {
                    String attributeValue = tok.content();
                    attrs.put(attributeName, attributeValue);
                }
                else {
                    throw new KBException("Attribute value is not specified");
                }
            }
        }
    }

    static Hashtable collectAttributes(String in) throws KBException {
        Hashtable result = new Hashtable();
        collectAttributes(in, result);
        return result;
    }

    private static String ELM_PARAM = "param";
    private static String ATTR_NAME = "name";
    private static String ATTR_VALUE = "value";
    private static final Hashtable SUBSTITUTION;
    static {
        SUBSTITUTION = new Hashtable();
        SUBSTITUTION.put("amp", "&");
        SUBSTITUTION.put("lt", "<");
        SUBSTITUTION.put("gt", ">");
        SUBSTITUTION.put("quot", "\"");
        SUBSTITUTION.put("apos", "'");
    }
}
