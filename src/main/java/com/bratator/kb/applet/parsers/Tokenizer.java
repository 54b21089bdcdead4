/*
 * Splits a character stream into HTML-like tokens. Each next() call reads just far enough to
 * classify what follows as a start tag, end tag, comment, doctype, text content or end of input,
 * and returns that type. Characters read are kept in a buffer, so getContent can return the raw
 * text of the last token. That text must be fetched before the following next() call, which moves
 * the token start.
 */
package com.bratator.kb.applet.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.io.Reader;

/**
 * This class is used to parse input stream using simplest HTML files syntax. Now it
 * doesn't implement full specification.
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
     * Buffered characters; cur_ is the index of the next one to return, so a character pushed back
     * by less() is read again from here rather than from the reader.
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
            // The token spans from here to cur_ when next() returns, including any leading
            // whitespace, which getContent trims.
            start_ = cur_;
            while (true) {
                char ch = more();
                switch (ch) {

                case '<': {
                    ch = more();
                    switch (ch) {
                    // Everything up to the next '>' is skipped, so text beginning with '<!' is
                    // reported as DOCTYPE.
                    case '!': {
                        while (more() != '>')
                            ;
                        lastType_ = DOCTYPE;
                        return lastType_;
                    }

                    case '-': {
                        // A tag starting '<-' must continue with a second '-'.
                        if ( more() != '-' ) {
                            throw new KBException("Wrong comment format");
                        } else {
                            while( more() != '>' )
                                ;
                            lastType_ = COMMENT;
                            return lastType_;
                        }
                    }

                    case '/': {
                        while (more() != '>')
                            ;
                        lastType_ = END_TAG;
                        return lastType_;
                    }

                    default:
                        while (more() != '>')
                            ;
                        lastType_ = START_TAG;
                        return lastType_;
                    }
                }

                default: {
                    // For input "  hi<b>", the spaces are skipped and reading stops at '<', which
                    // is pushed back; this returns CONTENT, and getContent gives "hi".
                    ch = (char) skipS(ch);
                    if (ch != '<') {
                        while (more() != '<')
                            ;
                        less();
                        lastType_ = CONTENT;
                        return lastType_;
                    } else {
                        // Whitespace was followed by '<', so it is pushed back and the loop reads
                        // it again as a tag.
                        less();
                    }
                } break;

                } //end switch
            } //end while
        } catch (EndException e) {
            // The reader ran out, even in the middle of a tag.
            lastType_ = END_DOCUMENT;
            return lastType_;
        }
    }

    String getContent() {
        return getContent(true);
    }

    String getContent(boolean releaseBuff) {
        // With releaseBuff true, characters up to cur_ are dropped and cur_ becomes 0, so the next
        // token starts at the front of the buffer.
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
        } else {
            c = inBuffer_.read();
            // A failed read has stored nothing, so cur_ is unchanged.
            if (c == -1) {
                throw new EndException();
            } else {
                out_.append((char) c);
                cur_++;
            }
        }
        return (char) c;
    }

    private char less() {
        if (cur_ < 0) {
            return '\0';
        }
        return out_.charAt(--cur_);
    }

    private int skipS(int ch) throws EndException, IOException {
        while (ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r') {
            ch = more();
        }
        return ch;
    }

}
