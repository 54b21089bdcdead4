/*
 * Reads an HTML-like file from a URL in the given character encoding and builds a Header from it.
 * The first OBJECT element's parameters become global parameters, and the first UL list is then
 * walked recursively into an item tree. Subclasses supply the root item type and how each LI's
 * OBJECT becomes an item.
 */
package com.bratator.kb.applet.parsers;

import com.bratator.kb.KBException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public abstract class IKBParser
{
	public Header parse(URL url, String encoding)
		throws KBException
	{
		try {
			InputStream in = url.openStream();
			try {
				System.out.println("Parsing file '" + url + "'");

				// An unsupported encoding raises an IOException here, which the catch below turns
				// into a KBException.
				Reader reader = new BufferedReader(new InputStreamReader(in, encoding));

				Header header = new Header();
				parse(reader, header);
				return header;
			} finally {
				// The stream is closed whether parsing succeeds or fails.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new KBException("Cannot parse file '" + url + "'", e);
		}
	}

	private void parse(Reader in, Header header)
		throws IOException, KBException
	{
		try {

			// Tokenize file into open and close tags
			Tokenizer tokenizer = new Tokenizer(in);

			// Find OBJECT element
			ParseUtils.gotoElement(tokenizer, OBJECT);

			// Get global parameters of the OBJECT element
			header.addGlobalParams(ParseUtils.parseObjectParams(tokenizer));

			// Find first top-level UL element
			ParseUtils.gotoElement(tokenizer, UL);

			IItem root = createNewItem();

			// Parse UL section recursively
			parseULSection(tokenizer, root);

			// If input runs out earlier, EndException ends parsing quietly; the header keeps only
			// what was set before, and the leading item stays unset.
			header.setLeadingItem(root);

		} catch (EndException e) {
		}
	}

	/**
	 * Each LI adds an item under parent, and that item becomes current. A nested UL start tag
	 * recurses with current as parent, and the matching UL close tag ends this level. A nested UL
	 * before any LI is rejected.
	 */
	private void parseULSection(Tokenizer tok, IItem parent)
		throws KBException, IOException, EndException
	{
		int type;
		String elementName;

		IItem current = null;
		do {
			ParseUtils.gotoNextElement(tok);
			elementName = ParseUtils.getElementName(tok.getContent());
			type = tok.getLastType();

			if (type == Tokenizer.START_TAG) {
				if (LI.equalsIgnoreCase(elementName)) {
					ParseUtils.gotoElement(tok, OBJECT);
					current = parseObjectParams(tok, parent);
				}
				if (UL.equalsIgnoreCase(elementName)) {
					if (current == null) {
						throw new KBException("Consequent " + OBJECT + " section is absent");
					} else {
						parseULSection(tok, current);
					}
				}
			}
		} while (!(type == Tokenizer.END_TAG && UL.equalsIgnoreCase(elementName)));
	}

	protected abstract IItem parseObjectParams(Tokenizer tokenizer, IItem parent)
		throws IOException, KBException;

	protected abstract IItem createNewItem();

	private static final String LI = "LI";
	private static final String UL = "UL";
	private static final String OBJECT = "OBJECT";
}
