/*
 * Checks that reset on PhraseProximity clears the target id of an earlier match: after "pump"
 * matches with target "p1", a reset and a new match with a null target must leave getTargetId
 * null.
 */
package com.bratator.kb.index.impl;

import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class PhraseProximityTest {
    @Test
    public void resetForgetsTheTarget() {
        PhraseProximity proximity = new PhraseProximity();
        Vector<String> words = new Vector<String>();
        words.add("pump");
        proximity.setWords(words);
        proximity.matchWord("pump", "pump".toCharArray(), "p1");
        proximity.reset();
        proximity.matchWord("pump", "pump".toCharArray(), null);
        assertNull(proximity.getTargetId());
    }
}
