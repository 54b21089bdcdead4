/*
 * Turns search text into query words and subwords. The text is split on space, comma, underscore
 * and tab, optionally lowercased, and each token is kept as a word and also fed through a
 * WordExtractor, which hands each subword it finds back through addWord. The getters return
 * clones, so callers cannot change the query's own vectors.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.util.text.IWordReceiver;
import com.bratator.util.text.WordExtractor;

import java.util.StringTokenizer;
import java.util.Vector;

public class KBSearchQuery implements IKBSearchQuery, IWordReceiver {
    private static final String DELIMITERS = " ,_\t";

    private Vector <String> words_;
    private Vector <String> subwords_;
    private long addressId_;
    private IKBSearchProximity proximity_;

    public KBSearchQuery(String aText, long addressId, IKBSearchProximity proximity) {
        // Lowercasing is on by default.
        this(aText, addressId, proximity, true);
    }

    public KBSearchQuery(String aText, long addressId, IKBSearchProximity proximity,
            boolean changeCase) {
        addressId_ = addressId;
        proximity_ = proximity;
        init(aText, changeCase);
    }

    public long getAddressId() {
        return addressId_;
    }

    public IKBSearchProximity getProximity() {
        return proximity_;
    }

    public Vector <String> enumerateWords() {
        return (Vector <String>)words_.clone();
    }

    public Vector <String> enumerateSubwords() {
        return (Vector <String>)subwords_.clone();
    }
    
    /**
     * The context is ignored; only the subword text is kept.
     */
    public void addWord(String word, char[] context) {
        subwords_.addElement(word);
    }

    /**
     * @return {@link java.util.Enumeration}
     */
    public static Object getQueryWords(String searchQuery) {
        // Address 0, no proximity and no lowercasing, used only to split the text; 'Foo, bar'
        // gives Foo and bar.
        KBSearchQuery q = new KBSearchQuery(searchQuery, 0, null, false);
        // Returned as an Enumeration over the cloned word vector.
        return q.enumerateWords().elements();
    }

    private void init(String aText, boolean changeCase) {
        words_ = new Vector <String>();
        subwords_ = new Vector <String>();
        WordExtractor extractor = new WordExtractor(this);
        // Runs of delimiters produce no empty tokens, so 'a,,b' gives a and b.
        StringTokenizer st = new StringTokenizer(aText, DELIMITERS);
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            processWord(changeCase ? word.toLowerCase() : word, extractor);
        }
    }

    private void processWord(String word, WordExtractor extractor) {
        words_.addElement(word);
        // Each token is passed whole to the extractor, and endWord follows it before the next
        // token starts.
        extractor.characters(word.toCharArray(), 0, word.length());
        extractor.endWord();
    }
}
