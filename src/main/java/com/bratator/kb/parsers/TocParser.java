package com.bratator.kb.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Hashtable;

/**
    <p>
    Parses Toc file. TOC-file consists of tag pairs. Tasg are <code>&lt;LI&gt;</code>,
    <code>&lt;/LI&gt;</code>, <code>&lt;OBJECT&gt;</code>, <code>&lt;/OBJECT&gt;</code>,
    <code>&lt;UL&gt;</code>, <code>&lt;/UL&gt;</code>, <code>&lt;PARAM name =
    "name" value = "value"/&gt;</code>.
    </p>
    <p>
    Every pair of <code>&lt;OBJECT&gt;</code> and <code>&lt;/OBJECT&gt;</code>
    tags contain parameters. And parameter <code>&lt;PARAM  name = "name" value =
    "value"/&gt;</code> has attributte <code>Name</code> with value <tt>Name</tt>
    and <code>Value</code> with value <tt>Value</tt>.
    </p>
 */
public class TocParser extends IKBParser {

    public TocParser() {
        super();
    }

    /**
     * Parses parameters and leading <tt>item</tt>.
     */
    protected IItem parseObjectParams(Tokenizer tok, IItem parent)
        throws IOException, KBException {
        // Reads PARAMs up to the end tag closing OBJECT. End of input here throws KBException, not
        // EndException.
        Hashtable params = ParseUtils.parseObjectParams(tok);
        TocItem current = new TocItem(params);
        // Attached before returning, so a following nested UL can add children to it.
        parent.addChild(current);
        return current;
    }

    /**
     * Returns TocItem as a root;
     */
    protected IItem createNewItem() {
        // The root has no parameters and only holds the top-level entries.
        return new TocItem();
    }

}
