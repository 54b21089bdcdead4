/*
 * Matches a topic once every distinct query word has been seen in it, in any order and position.
 * setWords must be called first: it builds the word set and clears the found set, and reset clears
 * the found set between topics. Words are lowercased before lookup; contexts are always empty and
 * whole-word matching is off.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.util.OldHashSet;

import java.util.Vector;

public class AnywhereProximity implements IKBSearchProximity {
    private OldHashSet words_;
    private OldHashSet existedWords_ = new OldHashSet();
    private String targetId_ = null;

    public void setWords(Vector indexedSearchWords) {
        words_ = new OldHashSet(indexedSearchWords);
        reset();
    }

    public void reset() {
        existedWords_.clear();
    }

    public boolean isMatchedTopic() {
        // Compares set sizes: with query {a, b}, seeing a and then b gives 2 == 2; duplicate query
        // words collapse in the set, so {a, a} needs only one a.
        return existedWords_.size() == words_.size();
    }

    public void matchWord(String substring, char[] chars, String targetId) {
        substring = substring.toLowerCase();
        // Once matched, further words are ignored, so targetId keeps the id passed with the word
        // that completed the match.
        if (!isMatchedTopic() && words_.contains(substring)) {
            existedWords_.add(substring);
            targetId_ = targetId;
        }
    }

    public Vector getContexts() {
        return new Vector();
    }

    public boolean isMatchWholeWord() {
        return false;
    }

    public String getTargetId() {
        return targetId_;
    }
}
