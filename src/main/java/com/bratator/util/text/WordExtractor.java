package com.bratator.util.text;

/** A class for extracting words from rich text */

public class WordExtractor {

    /** Constructor */
    public WordExtractor() {
        // Starts with 12 characters and doubles as needed: 12, 24, 48.
        buffer_ = new char[12];
        reset();
    }

    /** Constructor */
    public WordExtractor(IWordReceiver receiver) {
        this();
        setReceiver(receiver);
    }

    /** adds to the active extractor character data */
    public void characters(char[] ch, int start, int length) {
        // The caller's array is kept and handed to the receiver as context.
        context_ = ch;
        for (int i = 0; i < length; i++)
        character(ch[start + i]);
    }
    /** notifies the addressee about the finished word */
    public void endWord() {
        // A receiver must be set before any word is completed.
        if (count_ != 0)
            receiver_.addWord(bufferString(), context_);
        }
    /** sets the receiver of extracted words */
    public void setReceiver(IWordReceiver receiver) {
        receiver_ = receiver;
    }

    /** resets the current word */
    public void reset() {
        count_  = 0;
    }

    private void character(char ch) {
        if (isSeparator(ch))
            endWord();
        else {
            // An ideograph closes the preceding word before it is added.
            if (isIdeograph(ch))
                endWord();

            if (count_ == buffer_.length) {
                char[] newBuffer = new char[count_*2];
                System.arraycopy(buffer_, 0, newBuffer, 0, count_);
                buffer_ = newBuffer;
            }

            buffer_[count_++] = ch;
            // ... and is a word by itself.
            if (isIdeograph(ch))
                endWord();
        }
    }
    /** determines whether the character is a separator of words */
    private static boolean isSeparator(char ch) {
        // Anything but a letter or digit separates words, including '_' and apostrophes.
        return !Character.isLetter(ch) && !Character.isDigit(ch);
    }
    /** defines whether the character is an ideogram and should be considered a separate word */
    private static boolean isIdeograph(char ch) {
        return (ch >= 0x4e00 && ch <= 0x9fff)  // CJK unified ideographs
            || (ch >= 0x3040 && ch <= 0x30ff); // Japanese hiragana and katakana
    }

    /**
     * Clears the count so the next word starts empty; lowercasing uses the default locale.
     */
    private String bufferString() {
        String result = new String(buffer_, 0, count_);
        count_      = 0;
        return result.toLowerCase();
    }

    private int count_   = 0;
    private char[] buffer_ = new char[12];
    private char[] context_;
    private IWordReceiver receiver_;
}
