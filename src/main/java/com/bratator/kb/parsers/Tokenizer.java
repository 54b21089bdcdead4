/*
 * Splits a character stream into start tags, end tags, comments, doctypes and text for the KB
 * parsers. Characters read from the Reader are appended to out_, and next() records where each
 * token begins so getContent can return its text. Releasing the buffer drops everything before the
 * cursor. less() steps the cursor back one character so text scanning can stop just before a '<',
 * and the kind of the latest token is kept for getLastType.
 */
package com.bratator.kb.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.io.Reader;

/**
    <h3>
    Tokenizer
    </h3>
    <p>
    Tokenizer finds in text the following constructions: START_TAG, END_TAG,
    COMMENT, DOCTYPE, END_DOCUMENT, CONTENT.
    </p>
    <p>
    Grammatic:
    </p>
    <ul>
        <li>START_TAG -> <b>&lt;</b>[<b>/</b>]{[^<^>^/]}*[{[^>^/]}*&<b>/</b>]<b>&gt;</b></li>
        <li>COMMENT -> &lt;<b>--</b>{W}*<b>--</b>&gt;</li>
        <li>CONTENT -> S{W}S</li>
        <li>END_DOCUMENT -> EMPTY</li>
    </ul>
    <p>
    Here W is all symbols excluding "<b>&lt;</b>".
    </p>
 */

class Tokenizer {
    public static final int EMPTY = 0;
    public static final int START_TAG = 1;
    public static final int END_TAG = 2;
    public static final int COMMENT = 3;
    public static final int END_DOCUMENT = 4;
    public static final int DOCTYPE = 5;
    public static final int CONTENT = 6;

    /**
     * Characters read but not yet released; cur_ indexes into it, and any characters past cur_
     * were stepped back over and are reread before the Reader is touched.
     */
    private StringBuffer out_ = new StringBuffer();

    private Reader inBuffer_;

    private int cur_;
    private int start_;
    private int lastType_;

    Tokenizer(Reader in) {
        inBuffer_ = in;
        lastType_ = EMPTY;
    }

    int next() throws IOException, KBException {
        try {
            start_ = cur_;
            while (true) {
                char ch = more();
                switch (ch) {
                    case '<':
                        // After '<' the second character picks the kind: '/' end tag, '!' doctype,
                        // '-' comment (a second '-' is required), anything else start tag; each
                        // kind ends at the first '>'.
                        switch (more()) {
                            case '/':
                                while (more() != '>') {
                                }
                                lastType_ = END_TAG;
                                return lastType_;
                            case '!':
                                while (more() != '>') {
                                }
                                lastType_ = DOCTYPE;
                                return lastType_;
                            case '-':
                                if (more() != '-') {
                                    throw new KBException("Wrong comment format");
                                }
                                while (more() != '>') {
                                }
                                lastType_ = COMMENT;
                                return lastType_;
                            default:
                                while (more() != '>') {
                                }
                                lastType_ = START_TAG;
                                return lastType_;
                        }
                    default:
                        // Whitespace before a '<' is skipped and the '<' stepped back over so the
                        // loop reads it as a tag; start_ is not moved, so that whitespace stays in
                        // the token text until getContent trims it.
                        char last = (char)skipS(ch);
                        if (last == '<') {
                            less();
                        }
                        else {
                            // Text ends just before the next '<', which is left for the following
                            // call; text with no later '<' reaches the end of input and yields
                            // END_DOCUMENT instead.
                            while (more() != '<') {
                            }
                            less();
                            lastType_ = CONTENT;
                            return lastType_;
                        }
                }
            }
        } catch (EndException e) {
            lastType_ = END_DOCUMENT;
        }
        return lastType_;
    }

    String getContent() {
        return getContent(true);
    }

    /**
     * With releaseBuff false the buffer is kept, as gotoElement needs when it only peeks at a
     * tag's name.
     */
    String getContent(boolean releaseBuff) {
        String result = out_.toString().substring(start_, cur_);
        if (releaseBuff) {
            String tail = out_.toString().substring(cur_);
            out_ = new StringBuffer(tail);
            cur_ = 0;
        }
        return result.trim();
    }

    void releaseBuffer() {
        String tail = out_.toString().substring(cur_);
        out_ = new StringBuffer(tail);
        cur_ = 0;
    }

    int getLastType() {
        return lastType_;
    }

    private char more() throws EndException, IOException {
        int c;

        if (cur_ < out_.length()) {
            c = out_.charAt(cur_++);
        }
        else {
            c = inBuffer_.read();
            if (c == -1) {
                throw new EndException();
            }
            out_.append((char)c);
            cur_++;
        }
        return (char)c;
    }

    private char less() {
        if (cur_ < 0) {
            return (char)0;
        }
        return out_.charAt(--cur_);
    }

    private int skipS(int ch) throws EndException, IOException {
        while (ch == 0x20 ||
               ch == 0x0a ||
               ch == 0x09 ||
               ch == 0x0d) {
            ch = more();
        }
        return ch;
    }
}
