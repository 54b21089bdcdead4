/*
 * Feeds mixed text to WordExtractor and records each word it hands to the receiver: every CJK
 * ideograph comes out as a word of its own, Latin letters group until the space, and endWord
 * flushes the final "x", which has no separator after it.
 */
package com.bratator.util.text;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WordExtractorTest {
    @Test
    public void ideographIsAWordByItself() {
        final List<String> words = new ArrayList<String>();
        WordExtractor extractor = new WordExtractor(new IWordReceiver() {
            public void addWord(String word, char[] context) {
                words.add(word);
            }
        });
        char[] text = "中文abc x".toCharArray();
        extractor.characters(text, 0, text.length);
        extractor.endWord();
        assertEquals(Arrays.asList("中", "文", "abc", "x"), words);
    }
}
