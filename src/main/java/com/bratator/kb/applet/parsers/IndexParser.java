/*
 * Turns one index OBJECT section into an IndexItem attached to its parent.
 */
package com.bratator.kb.applet.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Hashtable;

public class IndexParser extends IKBParser
{
	protected IItem parseObjectParams(Tokenizer tok, IItem parent)
		throws IOException, KBException
	{
		try {
			IndexItem item = new IndexItem();

			// The first parameter after OBJECT supplies the caption, with decimal character
			// references decoded.
			ParseUtils.gotoNextElement(tok);
			Hashtable attrs = ParseUtils.collectAttributes(tok.getContent());
			String caption = ParseUtils.decode((String)attrs.get("value"));
			item.setCaption(caption);
			String name, path;
			// Each later reference takes two consecutive start tags, name then path, and the loop
			// stops at the first close tag. A close tag in place of a path is rejected. Paths are
			// stored undecoded.
			while (ParseUtils.gotoNextElement(tok) != Tokenizer.END_TAG) {
				attrs = ParseUtils.collectAttributes(tok.getContent());
				name = ParseUtils.decode((String)attrs.get("value"));
				int type = ParseUtils.gotoNextElement(tok);
				if (type != Tokenizer.START_TAG) {
					throw new KBException("Unexpected end of 'OBJECT' section");
				}
				// TODO check parameter name
				attrs = ParseUtils.collectAttributes(tok.getContent());
				path = (String)attrs.get("value");
				IndexRef ref = new IndexRef(name, path);
				item.addIndexRef(ref);
			}

			parent.addChild(item);
			return item;

		} catch (EndException e) {
			
			throw new KBException("Unexpected end of file");
		}
	}

	protected IItem createNewItem()
	{
		return new IndexItem();
	}
}
