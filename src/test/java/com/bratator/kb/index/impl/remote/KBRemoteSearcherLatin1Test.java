package com.bratator.kb.index.impl.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Run on a platform whose own charset is ISO-8859-1 (see pom.xml): the search answer is UTF-8.
 */
public class KBRemoteSearcherLatin1Test {

    @Test
    public void readsSearchAnswerAsUtf8() throws Exception {
        assertEquals("[Übersicht]", KBRemoteSearcherTest.titlesFound("1\n1:1\n7\nÜbersicht\ntopics/u.htm\nCTAMOUNT=0\n"));
    }
}
