package com.bratator.kb.applet.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Hashtable;

/**
 *
 * <p>Description: this class is used to parse TOC KB file. It return
 * iItem instance which represent a KB source tree.
 * </p>
 */
public class TocParser extends IKBParser {

    protected IItem parseObjectParams(Tokenizer tok, IItem parent) throws IOException, KBException {
        Hashtable params = ParseUtils.parseObjectParams(tok);
        // The new item is attached to its parent before it is returned, so callers receive an
        // already linked child.
        TocItem current = new TocItem(params);
        parent.addChild(current);
        return current;
    }

    protected IItem createNewItem() {
        return new TocItem();
    }

}
