/*
 * Feeds three HTML entities one at a time to KbHtmlLatinCharParser and checks that they give ø, ß
 * and ċ in turn.
 */
package com.bratator.kb.index.impl.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KbHtmlLatinCharParserTest {
    @Test
    public void entityCodes() {
        KbHtmlLatinCharParser parser = new KbHtmlLatinCharParser();
        String chars = "";
        for (String entity : new String[] {"&oslash;", "&szlig;", "&cdot;"}) {
            parser.parse(entity);
            chars += parser.getLatinChar();
        }
        assertEquals("\u00f8\u00df\u010b", chars);
    }
}
