/*
 * Per-search matching strategy: given the query words, it is fed topic words and reports whether
 * the topic matched.
 */
package com.bratator.kb.index;

import java.util.Vector;

public interface IKBSearchProximity {
    void setWords(Vector indexedSearchWords);
    void reset();
    boolean isMatchedTopic();
    void matchWord(String substring, char[] chars, String targetId);
    Vector getContexts();
    boolean isMatchWholeWord();
    String getTargetId();
}
