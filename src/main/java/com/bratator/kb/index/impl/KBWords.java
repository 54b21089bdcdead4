/*
 * Interns word strings and gives each distinct text a stable 1-based id in order of first
 * appearance. Lookup is by exact, case-sensitive text through a hash map.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.IWord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KBWords implements IKBWords {

    public long size() {
        return words_.size();
    }

    public Iterator<IWord> iterator() {
        // Iteration follows hash-map order, not id order.
        return words_.values().iterator();
    }

    public long add(String text) {
        Word word = (Word) words_.get(text);
        // A text already present keeps its first id: adding "a", "b", "a" returns 1, 2, 1.
        if (word == null) {
            word = new Word(words_.size() + 1, text);
            words_.put(text, word);
        }
        return word.getId();
    }

    public IWord getWord(String word) {
        // Returns null for a text that was never added.
        return words_.get(word);
    }

    private static class Word implements IWord {

        private Word(long id, String text) {
            id_ = id;
            text_ = text;
        }

        public String getText() {
            return text_;
        }

        public long getId() {
            return id_;
        }

        private long id_;
        private String text_;
    }

    private Map<String, IWord> words_ = new HashMap<String, IWord>();
}
