package com.bratator.util.text;

/**
 * listener that is notified when the word is completed
 */
public interface IWordReceiver {
    /** Called when a word is completed
     * @param word       word in lowercase
     * @param context    context for the full buffer for determining the position of the handled word
     */
    void addWord(String word, char[] context);
}
