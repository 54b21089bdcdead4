/*
 * Iterable dictionary of words with a count; add registers a word string and returns a long.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.IWord;

import java.util.Iterator;

public interface IKBWords extends Iterable<IWord> {
    long size();
    Iterator<IWord> iterator();
    long add(String word);
}
