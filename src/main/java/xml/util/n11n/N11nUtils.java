package xml.util.n11n;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class that provides methods for different purposes on normalization. 
 * 
 *
 */
public class N11nUtils {

	/**
	 * Normalizes the whole content of document.
	 * 
	 * @param content 
	 * content of the document
	 * 
	 * @return
	 * normalized content of the document
	 * 
	 * @throws util.Exception
	 */
	public static String normalize(final String content) throws util.Exception {

		try {
			// The text is encoded to UTF-8 and read back through a Normalizer, which decodes it
			// with a UTF-8 decoder. This constructor never sorts attributes and treats every
			// element as a block element.
			Reader normalizer = new Normalizer(new ByteArrayInputStream(content.getBytes("UTF-8")), false);

			try {
				StringBuilder res = new StringBuilder();
				final char buffer[] = new char[1024];
				int read;

				// Reads in chunks of up to 1024 chars until read returns -1.
				while ((read = normalizer.read(buffer)) != -1)
					res.append(new String(buffer, 0, read));

				return res.toString();
			} finally {
				normalizer.close();
			}
		} catch (Throwable e) {
			// Any Throwable, unchecked ones included, is wrapped in util.Exception. Only its
			// message text is carried over.
			throw new util.Exception("Failed to normalize content: " + e.getMessage());
		}
	}

	/**
	 * Normalizes tag.
	 * 
	 * @param content
	 * tag content
	 * 
	 * @param sortAttributes
	 * defines whethet sort attributes or not
	 * 
	 * @return
	 * normalized tag
	 */
	public static String normalizeTag(final String content, boolean sortAttributes) {
		// Collapses each run of white space between tokens to one space. Inside a quoted value,
		// each space, tab, CR or LF becomes one space, and CR LF counts as one. Processing stops
		// at the first '/' or '>' outside a value, and everything after it is dropped. Example:
		// "<a   x='1\r\n2'  />" gives "<a x='1 2'/>".
		final char[] source = content.toCharArray();
		final StringBuilder out = new StringBuilder();
		// flag that specifies whether it is inside the attribute value
		boolean inAttr = false;
		boolean wasCR = false;

		// char that delimits attribute value: ' or "
		char attrQuote = '"';

		boolean inSpace = false;
		int size = source.length;

		// proccess tag
		for (int i = 0; i < size; i++) {
			if (inAttr) {
				// insisde attribute value
				if (attrQuote == source[i]) {
					// closing quote
					inAttr = false;
					out.append(attrQuote);
				} else {
					switch (source[i]) {
					case ' ':
					case '\t':
					case '\r':
						// replace any white space with single space
						// except LF
						out.append(' ');
						break;
					case '\n':
						// do not replace LF if it follows right after CR (part
						// of one line break)
						if (wasCR == false) {
							out.append(' ');
						}
						break;
					default:
						out.append(source[i]);
					}
					// check whether we are processing CR or not
					wasCR = (source[i] == '\r');
				}
			} else {
				// outside of attribute value
				if (isSpace(source[i])) {
					// A pending space is written only before the next token, so space before '/'
					// or '>' is dropped.
					inSpace = true;
					continue;
				} else if (source[i] == '/') {
					// closing tag
					// remove any space between '/' and '>'

					out.append("/>");
					// Any '/' outside a quoted value ends the tag as "/>".
					break;
				} else if (source[i] == '>') {
					// don't replace ' ' by '/' and '>'
					out.append('>');
					break;
				}

				// replace any number of spaces between previous token and
				// current one with a single space
				if (inSpace) {
					out.append(' ');
					inSpace = false;
				}

				out.append(source[i]);

				// check whether we are proccessing attribute
				// or not
				if (source[i] == '\'' || source[i] == '"') {
					inAttr = true;
					wasCR = false;
					attrQuote = source[i];
				}
			}
		}

		// Sorting runs on the already collapsed tag, which is the form sortAttributes expects.
		return sortAttributes ? sortAttributes(out.toString()) : out.toString();
	}

	/**
	 * Sorts all attributes of the tag;
	 * 
	 * @param content
	 * xml tag content
	 * 
	 * @return
	 * tag content with sorted attributes
	 */
	public static String sortAttributes(final String content) {
		// Splits the tag into "<name", the attributes and the end, then sorts the attributes as
		// whole strings in String.compareTo order. Each attribute keeps its quoted value, and the
		// attributes are rejoined with single spaces. Example: '<a z="1" b="2">' gives '<a b="2"
		// z="1">'. If no '/' or '>' is found, the end part stays empty.
		final char[] source = content.toCharArray();
		final StringBuilder out = new StringBuilder();
		final List<String> attributes = new ArrayList<String>();
		// current attribute
		String attribute = "";
		// tag start block with tag name
		String tagStart = "";
		// tag end: eiter '/>' or '>'
		String tagEnd = "";

		// flag that specifies whether we are inside the attribute or not
		boolean inAttr = false;
		// flag that specifies whether we are inside the value part of the
		// attribute or not
		boolean inAttrValue = false;
		// char that delimits the current attribute value: ' or "
		char attrQuote = '"';
		// flag that specifies whether we are inside the start part of the tag
		// or not
		boolean inTagStart = false;

		for (int i = 0, size = source.length; i < size; i++) {
			// we are gathering the tag start part: element name at the moment
			if (inTagStart) {
				// we encountered space of tag end, finish filling tag start
				if (isSpace(source[i]) || isEnd(source[i])) {
					inTagStart = false;
				} else {
					// The name ends at the first white space, '/' or '>'. That char then falls
					// through to the checks below.
					tagStart += source[i];
					continue;
				}
			}

			// we are gathering attribute
			if (inAttr) {
				// we found and of the attribute (inAttrValue == true means that
				// the current quote is closing one)
				if (source[i] == attrQuote && inAttrValue) {
					inAttr = false;
					inAttrValue = false;
					attribute += source[i];
					attributes.add(attribute);
					attribute = "";
				} else {
					// this quote is first quote that means that we found value
					// of the atribute
					if (isAttrQuote(source[i]) && !inAttrValue) {
						// we are starting gathering value of the attribute
						inAttrValue = true;
						attrQuote = source[i];

					}
					// adding char to attribute
					attribute += source[i];
				}
			} else if (source[i] == '<') {
				// we started gathering tag start part
				inTagStart = true;
				tagStart += source[i];
			} else if (source[i] == '/') {
				// end of the tag
				tagEnd = "/>";
				// A '/' outside a value ends the tag, and the rest of the input is ignored.
				break;
			} else if (source[i] == '>') {
				// end of the tag
				// don't replace ' ' by '/' and '>'
				tagEnd = ">";
				break;
			} else if (isSpace(source[i])) {
				continue;
			} else {
				// it is neither space nor quote so we decide that
				// we are starting to gather new attribute
				inAttr = true;
				attribute += source[i];
			}
		}

		// sort the attributes by string representation.
		Collections.sort(attributes);

		// building the sorted tag
		out.append(tagStart);
		for (String attr : attributes) {
			out.append(" ").append(attr);
		}
		out.append(tagEnd);

		return out.toString();
	}

	/**
	 * Normalizes end tag.
	 * 
	 * @param content
	 * tag content
	 *  
	 * @return
	 * normalized tag
	 */
	public static String normalizeEndTag(final String content) {
		// Removes every space, tab, CR and LF, so "</a >" gives "</a>". Normalizer relies on this
		// exact "</name>" form.
		final char[] source = content.toCharArray();
		final StringBuilder out = new StringBuilder();
		int size = source.length;

		for (int i = 0; i < size; i++) {
			if (!isSpace(source[i])) {
				out.append(source[i]);
			}
		}

		return out.toString();
	}

	/**
	 * Extracts element tag from start tag.
	 * 
	 * @param content
	 * tag content
	 * 
	 * @return
	 * element type
	 * @throws xml.Exception
	 */
	public static String extractElementTypeFromStartTag(final String content) throws xml.Exception {
		final char[] source = content.toCharArray();
		int size = source.length;

		// Starts at 1 to skip '<'. Only a space ends the name, not a tab or newline, so input is
		// expected to be collapsed by normalizeTag first. Example: '<p class="x">' gives "p".
		// Empty or unterminated input like "<p" throws.
		for (int i = 1; i < size; i++)
			if (source[i] == '>' || source[i] == ' ' || source[i] == '/') {
				return content.substring(1, i);
			}

		throw new xml.Exception("Failed to extract element type from line: '" + content + "'");
	}

	public static final String SPACE_ATTRIBUTE_NAME = "xml:space";

	/**
	 * Extracts <code>space</code> attribute value.
	 * 
	 * @param tag
	 * tag content
	 * 
	 * @return
	 * If space attribute's exists, then returns it's value, otherwise returns null.
	 * @throws xml.Exception
	 */
	public static String extractSpaceAttributeValue(String tag) throws xml.Exception {
		// This is a plain substring search, so "xml:space" matches anywhere in the tag. Only
		// double quotes delimit the value. Example: '<p xml:space="preserve">' gives "preserve".
		final int spaceIdx = tag.indexOf(SPACE_ATTRIBUTE_NAME);
		if (spaceIdx == -1)
			return null;

		tag = tag.substring(spaceIdx + SPACE_ATTRIBUTE_NAME.length());
		final int firstQuoteIdx = tag.indexOf("\"");
		if (firstQuoteIdx == -1)
			throw new xml.Exception("Wrong attribute format");
		
		final int secondQuoteIdx = tag.indexOf("\"", firstQuoteIdx + 1);
		if (secondQuoteIdx == -1) {
			throw new xml.Exception("Wrong attribute format");
		}
		
		return tag.substring(firstQuoteIdx + 1, secondQuoteIdx);
	}
	
	/**
	 * Checks whether tag has <code>space</code> attribute or not.
	 * 
	 * @param tag
	 * tag content
	 * 
	 * @return
	 * <code>true</code> if element has <code>space</code> attributte, otherwise <code>false</code>
	 */
	public static boolean hasXmlSpaceAttribute(final String tag) {
		// Uses the same substring match as extractSpaceAttributeValue.
		return tag.indexOf(SPACE_ATTRIBUTE_NAME) != -1;
	}

	/**
	 * Checks whether <code>char</code> represents space.
	 * 
	 * @param ch
	 * char to check
	 * 
	 * @return
	 * <code>true</code> if <code>char</code> represents space character, otherwise <code>false</code>
	 */
	public static boolean isSpace(char ch) {
		// Only these four chars count; form feed and other Unicode spaces do not.
		return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t';
	}

	/**
	 * Checks whether <code>char</code> represents quote or not.
	 * 
	 * @param ch
	 * char to check
	 * 
	 * @return
	 * <code>true</code> if <code>char</code> represents quote, otherwise <code>false</code>
	 */
	public static boolean isAttrQuote(char ch) {
		return ch == '\'' || ch == '"';
	}

	/**
	 * Checks whether <code>char</code> represents end of the tag or not.
	 * 
	 * @param ch
	 * char to check
	 * 
	 * @return
	 * <code>true</code> if <code>char</code> represents end of the tag, otherwise <code>false</code>
	 */
	public static boolean isEnd(char ch) {
		return ch == '/' || ch == '>';
	}
}
