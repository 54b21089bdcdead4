/*
 * Splits XML text from a Reader into raw tokens (tags, text runs, comments, CDATA, processing
 * instructions, entity references and DTD declarations) without checking names or attributes. A
 * caller calls next() to learn the kind of the following token, then getContent() to take its raw
 * text. Characters are kept in out_, with cur_ marking how far they have been consumed, so more()
 * and less() can read ahead and push back. The in_doctype_ and in_intsubset_ flags change how '[',
 * ']' and '>' are treated while a DOCTYPE is open.
 */
package xml.util;

import java.io.IOException;
import java.io.Reader;

import xml.Exception;

/**
 * Tokenizes the XML data from a Reader.
 */
public class Tokenizer {

    /**
     * Token kinds returned by next().
     */
    public static final int PI = 1;
    public static final int COMMENT = 2;
    public static final int DOCTYPE_BEGIN = 3;
    public static final int DOCTYPE_END = 4;
    public static final int INTSUBSET_BEGIN = 5;
    public static final int INTSUBSET_END = 6;
    public static final int START_TAG = 7;
    public static final int END_TAG = 8;
    public static final int EMPTY_TAG = 9;
    public static final int CONTENT = 10;
    public static final int CDATA = 11;
    public static final int END_DOCUMENT = 12;
    public static final int ATTLIST_DECL = 13;
    public static final int ENTITY_DECL = 14;
    /**
     * State after setInput or getContent. next() never returns it, because every branch of next()
     * sets another kind.
     */
    public static final int EMPTY = 15;
    public static final int CONDSECT_BEGIN = 16;
    public static final int CONDSECT_END = 17;
    public static final int DTD_DECL = 18;
    public static final int ELEMENT_DECL = 19;
    public static final int ENTITY_REF = 20;
    private Reader in_;
    /**
     * Every character read but not yet taken by getContent. Positions below cur_ are consumed;
     * those from cur_ on were pushed back by less() and are reread before the reader is used
     * again.
     */
    private StringBuilder out_ = new StringBuilder();
    /**
     * Kind of the last token read. next() keeps reading until this differs from its value on
     * entry.
     */
    private int st_;
    private int cur_;
    /**
     * Set when a DOCTYPE starts and cleared by its closing '>'. While it is set and the internal
     * subset is not open, a '>' ends the DOCTYPE instead of being text.
     */
    private boolean in_doctype_;
    /**
     * Set between the internal subset's '[' and ']'. While it is set, ']' ends text runs and
     * closes the subset.
     */
    private boolean in_intsubset_;
    /**
     * Raised for each newline read and lowered for each newline pushed back. It
     * starts at 1 for every input.
     */
    private int line_;

    public Tokenizer(Reader in) {
        this();
        setInput(in);
    }

    /**
     * Leaves no reader, so setInput must be called before next().
     */
    public Tokenizer() {
    }

    /**
     * Starts over on a new reader: drops buffered and pushed-back text, clears both DOCTYPE flags
     * and sets the state to EMPTY, so the next call to next() reads exactly one token.
     */
    public void setInput(Reader in) {
        in_ = in;
        out_.setLength(0);
        in_doctype_ = false;
        in_intsubset_ = false;
        cur_ = 0;
        st_ = EMPTY;
        line_ = 1;
    }

    /**
     * Reads characters until a token of a kind other than the state on entry is complete, and
     * returns that kind. After getContent the state is EMPTY, so one token is read; if getContent
     * was skipped, a run of tokens of the same kind is read as one. Reaching the end of input
     * anywhere, even inside a token, returns END_DOCUMENT, and the text read so far stays for
     * getContent.
     */
    public int next() throws Exception, IOException {
        try {
            int	ch;
            int prev;
            int prev1;
            int prev2;
            int old_st = st_;
            do {
                ch = more();
                switch (ch) {
                case -1:
                    st_ = END_DOCUMENT;
                    break;
                case '<':
                    ch = more();
                    switch (ch) {
                    // End tag: everything up to the first '>' belongs to it.
                    case '/':
                        while (more() != '>') ;
                        st_ = END_TAG;
                        break;
                    case '!':
                        ch = more();
                        switch (ch) {
                        // Only "<!ATTLIST" followed by whitespace is accepted; the rest of the
                        // declaration runs to the first '>'.
                        case 'A':
                            if (more() != 'T'
                                    || more() != 'T'
                                    || more() != 'L'
                                    || more() != 'I'
                                    || more() != 'S'
                                    || more() != 'T'
                                    || !isS(more()))
                                throw new Exception("wrong attlist decl");
                            while (more() != '>') ;
                            st_ = ATTLIST_DECL;
                            break;
                        case 'E':
                            ch = more();
                            if (ch == 'N') {
                                // ENTITY
                                if (more() != 'T'
                                        || more() != 'I'
                                        || more() != 'T'
                                        || more() != 'Y'
                                        || !isS(more()))
                                    throw new Exception("wrong entity decl");
                                // An entity declaration may hold '>' inside quoted values, so
                                // skipQuotedContent passes over those before taking the closing
                                // '>'.
                                skipQuotedContent();

                                st_ = ENTITY_DECL;
                                break;
                            }
                            if (ch == 'L') {
                                // ELEMENT
                                if (more() != 'E'
                                        || more() != 'M'
                                        || more() != 'E'
                                        || more() != 'N'
                                        || more() != 'T'
                                        || !isS(more()))
                                    throw new Exception("wrong element decl");
                                while (more() != '>') ;
                                st_ = ELEMENT_DECL;
                                break;
                            }
                            while (more() != '>') ;
                            st_ = DTD_DECL;
                            break;
                        case '-':
                            if (more() != '-')
                                throw new Exception("wrong comment");
                            // The last three characters are tracked so the comment ends at the
                            // first "-->". For "<!---->" the three reads after "<!--" are '-', '-'
                            // and '>', and the loop stops at once.
                            prev2 = prev1 = prev = 0;
                            while ((prev2 != '-')
                                    || (prev1 != '-')
                                    || (prev != '>')) {
                                prev2 = prev1;
                                prev1 = prev;
                                prev = more();
                            }
                            st_ = COMMENT;
                            break;
                        case 'D':
                            if (more() != 'O'
                                    || more() != 'C'
                                    || more() != 'T'
                                    || more() != 'Y'
                                    || more() != 'P'
                                    || more() != 'E'
                                    || !isS(ch = more()))
                                throw new Exception("wrong doctype decl");
                            // The DOCTYPE token stops just before '[' or '>'. less() pushes that
                            // character back, so the next call returns INTSUBSET_BEGIN or
                            // DOCTYPE_END.
                            while (ch != '[' && ch != '>')
                                ch = more();
                            less();
                            in_doctype_ = true;
                            st_ = DOCTYPE_BEGIN;
                            break;
                        case '[':
                            ch = more();
                            if (ch == 'C') {
                                st_ = CDATA;
                                if (more() != 'D'
                                        || more() != 'A'
                                        || more() != 'T'
                                        || more() != 'A'
                                        || more() != '[')
                                    throw new Exception("wrong cdata");
                                // The section ends at the first "]]>", found with the same
                                // three-character window used for comments.
                                prev2 = prev1 = prev = 0;
                                while ((prev2 != ']')
                                        || (prev1 != ']')
                                        || (prev != '>')) {
                                    prev2 = prev1;
                                    prev1 = prev;
                                    prev = more();
                                }
                                break;
                            }
                            // Any other "<![" opens a conditional section: leading whitespace is
                            // skipped, and the token runs up to and including the next '['.
                            for (ch = skipS(ch); ch != '['; ch = more())
                                ;
                            st_ = CONDSECT_BEGIN;
                            break;
                        default:
                            while (more() != '>') ; // NOTATION and other declarations
                            st_ = DTD_DECL;
                        }
                        break;
                    case '?':
                        {
                            // first and second hold the last two characters read, so the
                            // instruction ends at the first '>' that directly follows '?'. For
                            // "<?x?>" that '>' is the fifth character.
                            int	first = 0;
                            int	second = 0;
                            do {
                                ch = more();
                                second = first;
                                first = ch;
                            } while (ch != '>' || second != '?');
                            st_ = PI;
                        }
                        break;
                    default:
                        // Start or empty tag up to the first '>'. The character just before it
                        // decides the kind, so "<br/>" is EMPTY_TAG and "<br>" is START_TAG.
                        prev = 0;
                        do {
                            ch = more();
                            if (ch == '>') {
                                st_ = prev == '/'
                                        ? EMPTY_TAG
                                        : START_TAG;
                                break;
                            }
                            prev = ch;
                        } while (true);
                    }
                    break;
                case '&':
                    // An entity or character reference runs through the next ';'.
                    do {
                        ch = more();
                    } while (ch != ';');
                    st_ = ENTITY_REF;
                    break;
                case '>':
                    // Inside a DOCTYPE but outside its subset, '>' closes the DOCTYPE. Elsewhere
                    // it falls through and starts a text run.
                    if (in_doctype_
                            && !in_intsubset_) {
                        in_doctype_ = false;
                        st_ = DOCTYPE_END;
                        break;
                    }
                default:
                    skipContent(ch);
                    break;
                case '[':
                    // '[' opens the internal subset only inside a DOCTYPE; otherwise it falls
                    // through to the ']' case below.
                    if (in_doctype_
                            && !in_intsubset_) {
                        in_intsubset_ = true;
                        st_ = INTSUBSET_BEGIN;
                        break;
                    }
                    // otherwise handled like ']'
                case ']':
                    // Looks ahead for "]]>", which closes a conditional section. Failing that,
                    // both lookahead reads are pushed back so only the first ']' stays consumed,
                    // and inside the subset that ']' ends it.
                    ch = more();
                    if (ch == ']') { // hack :(
                        ch = more();
                        if (ch == '>') {
                            st_ = CONDSECT_END;
                            break;
                        }
                        less();
                    } // not _very_ efficient
                    less();
                    if (in_doctype_
                            && in_intsubset_) {
                        in_intsubset_ = false;
                        st_ = INTSUBSET_END;
                        break;
                    }
                    // Outside the subset, the ']' begins an ordinary text run.
                    skipContent(']');
                    break;
                }
            } while (old_st == st_);
            return st_;
        } catch (EndException e) {
            st_ = END_DOCUMENT;
            return END_DOCUMENT;
        }
    }

    /**
     * Returns and removes the raw text of the tokens read since the last call, from the buffer
     * start up to cur_. Pushed-back characters stay for the next token. The state returns to
     * EMPTY, so the following next() reads exactly one token.
     */
    public String getContent() {
        String	content = out_.substring(0, cur_);
        out_.delete(0, cur_);
        cur_ = 0;
        st_ = EMPTY;
        return content;
    }

    /**
     * Line of the read position, counted from 1. Pushed-back newlines are not counted.
     */
    public int getLineNumber() {
        return line_;
    }

    /**
     * Returns the next character, rereading a pushed-back one first and otherwise reading from the
     * reader and keeping the character in out_. At end of input the reader's -1 is stored as
     * (char) -1, stepped back over, and EndException is thrown. Because that char stays in the
     * buffer, every later call rereads it, maps it back to -1 and throws again without using the
     * reader.
     */
    private char more()
            throws EndException, IOException {
        int c;
        if (cur_ < out_.length()) {
            c = out_.charAt(cur_++);
            if (c == '\n')
                ++line_;
            else if (c == (char) -1)
                c = -1;
        } else {
            c = in_.read();
            if (c == '\n')
                ++line_;
            out_.append((char) c);
            ++cur_;
        }
        if (c == -1) {
            less();
            throw new EndException();
        }
        return (char) c;
    }

    /**
     * Steps the read position back one character so the next more() returns it again, and undoes
     * the line count for a newline.
     */
    private char less() {
        if (cur_ < 0)
            return (char) 0;
        char ch = out_.charAt(--cur_);
        if (ch == '\n')
            --line_;
        return ch;
    }

    /**
     * Whitespace as XML defines it: space, newline, tab and carriage return.
     */
    private static boolean isS(int ch) {
        return (ch == ' ')
                || (ch == '\n')
                || (ch == '\t')
                || (ch == '\r');
    }

    /**
     * Returns the first character from ch onward that is not whitespace, reading further as
     * needed.
     */
    private int skipS(int ch)
            throws Exception, IOException {
        while (isS(ch))
            ch = more();
        return ch;
    }

    /**
     * Reads a text run starting with ch until it reaches '<' or '&', a ']' inside the internal
     * subset, or a '>' inside a DOCTYPE outside the subset. The stopping character is pushed back
     * so that it starts the next token.
     */
    private void skipContent(int ch)
            throws EndException, IOException {
        while (ch != '<'
                && ch != '&'
                && (!in_intsubset_ || ch != ']')
                && (in_intsubset_ || !in_doctype_ || ch != '>'))
            ch = more();
        less();
        st_ = CONTENT;
    }

    /**
     * Reads to the first '>' outside quotes. Each quoted part, with either quote mark, is skipped
     * to its matching mark, and the scan restarts through a recursive call. For <!ENTITY x "a>b">
     * the '>' inside the quotes is passed over.
     */
    private void skipQuotedContent() throws EndException, IOException {
        int	ch;
        while ((ch = more()) != '>'
                && ch != '"'
                && ch != '\'')
            ;
        if (ch == '"') {
            while ((ch = more()) != '"')
                ;
            skipQuotedContent();
        }
        if (ch == '\'') {
            while (more() != '\'')
                ;
            skipQuotedContent();
        }
    }
}
