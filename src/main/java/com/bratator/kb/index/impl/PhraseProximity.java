/*
 * Matches a phrase against the stream of words from a page, allowing up to a set number of other
 * words between phrase words. setWords must be called before reset or matchWord, since both read
 * the word list. Each incoming word advances or wears out the partial matches in progress and may
 * start a new one at the phrase's first word. A completed match marks the topic matched, records
 * its joined context text and, for the first match since the last reset, the target id. Recording
 * stops after 10 contexts.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.util.OldLinkedList;

import java.util.Vector;

public class PhraseProximity implements IKBSearchProximity {

    public PhraseProximity() {
        this(0, true);
    }

    public PhraseProximity(boolean matchWholeWord) {
        this(0, matchWholeWord);
    }

    public PhraseProximity(int otherWordNumber) {
        this(otherWordNumber, true);
    }

    public PhraseProximity(int otherWordNumber, boolean matchWholeWord) {
        otherWordNumber_ = otherWordNumber;
        matchWholeWord_ = matchWholeWord;
        contextNumber_ = 0;
        matches_ = new OldLinkedList();
        contexts_ = new Vector();
        targetId_ = null;
    }

    public void setWords(Vector words) {
        words_ = words;
        firstWord_ = words_.isEmpty() ? null : words_.elementAt(0);
        reset();
    }

    public void reset() {
        contextNumber_ = 0;
        matchedTopic_ = false;
        matches_.clear();
        contexts_.removeAllElements();
        targetId_ = null;

        // An empty phrase matches every topic without any words being fed.
        if (words_.isEmpty()) {
            matchedTopic_ = true;
        }
    }

    public boolean isMatchedTopic() {
        return matchedTopic_;
    }

    public Vector getContexts() {
        return contexts_;
    }

    public boolean isMatchWholeWord() {
        return matchWholeWord_;
    }

    /**
     * Holds the target id of the first completed match since the last reset.
     */
    public String getTargetId(){
        return targetId_;
    }

    public void matchWord(String word, char[] context, String targetId) {
        // After 10 recorded contexts, further words are ignored for the rest of the page.
        if (contextNumber_ >= 10) {
            return;
        }

        // Only the incoming word is lowercased; the phrase words are compared as stored.
        word = word.toLowerCase();

        for (OldLinkedList.Iterator i = matches_.iterator(); i.hasNext();) {
            Match match = (Match)i.next();
            // A partial match that neither advances nor has tolerance left is dropped here.
            if (!match.matchWord(word, context, matchWholeWord_)) {
                i.remove();
            } else {
                // On completion the method returns at once, so this word neither advances the
                // remaining partial matches nor starts a new match.
                if (match.isComplited()) {
                    matchedTopic_ = true;
                    contexts_.addElement(match.getContext());
                    contextNumber_++;
                    if (targetId_==null)
                        targetId_ = targetId;
                    i.remove();
                    return;
                }
            }
        }

        // Every occurrence of the first word starts its own partial match, so overlapping
        // candidates are tracked together.
        if (matchFirstWord((String)firstWord_, word, matchWholeWord_)) {
            Match match = new Match(0, otherWordNumber_, context);
            // A one-word phrase completes as soon as its only word is seen.
            if (match.isComplited()) {
                matchedTopic_ = true;
                contexts_.addElement(match.getContext());
                contextNumber_++;
                if (targetId_==null)
                    targetId_ = targetId;
                return;
            }

            matches_.add(match);
        }
    }

    private boolean matchFirstWord(String firstWord, String word, boolean matchWholeWord) {
        if (matchWholeWord) {
            return firstWord.equals(word);
        }
        // With partial words allowed, the first word of a longer phrase must end the page word
        // ("metadata" matches "data"), while a one-word phrase may appear anywhere inside it.
        return words_.size() > 1 ? word.endsWith(firstWord) : word.indexOf(firstWord) > -1;
    }

    /**
     * offset is the index of the last phrase word matched, and tolerance is how many other words
     * may still come between phrase words. With tolerance 1 and phrase "a b", "a x b" matches, but
     * "a x y b" drops the match at "y".
     */
    private final class Match {
        public Match(int offset, int tolerance, char[] context) {
            this.offset = offset;
            this.tolerance = tolerance;
            contexts_ = new Vector();
            contexts_.addElement(context);
        }

        public boolean matchWord(String word, char[] context, boolean matchWholeWord) {
            if (matchWord(word, matchWholeWord)) {
                offset++;
                addContext(context);
                return true;
            }
            // The tolerance is used up across the whole phrase, not reset after each matched word.
            return --tolerance >= 0;
        }

        public boolean isComplited() {
            return offset == words_.size() - 1;
        }

        public String getContext() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < contexts_.size(); i++) {
                sb.append((char[])contexts_.elementAt(i));
            }
            return sb.toString();
        }

        private boolean matchWord(String word, boolean matchWholeWord) {
            // With partial words allowed, only the last phrase word may be a prefix of the page
            // word ("base" matches "baseline"); middle words must match exactly.
            if (!matchWholeWord && (offset + 1 == words_.size() - 1)) {
                return word.startsWith((String) words_.elementAt(offset + 1));
            }
            return word.equals(words_.elementAt(offset + 1));
        }

        private void addContext(char[] context) {
            // Compares array references, so consecutive words sharing one context buffer add it
            // only once.
            if (contexts_.lastElement() != context) {
                contexts_.addElement(context);
            }
        }

        private int offset;
        private int tolerance;
        private Vector contexts_;
    }

    private Vector words_;
    private Vector contexts_;
    private int otherWordNumber_;
    private boolean matchWholeWord_;
    private int contextNumber_;
    private boolean matchedTopic_;
    private OldLinkedList matches_;
    private Object firstWord_;
    private String targetId_;
}
