/*
 * Decodes entity references while reading by switching between two state objects kept in state_.
 * DefaultState passes characters through, first draining a small replay buffer, and switches to
 * AfterAmpersandState when it sees '&'. AfterAmpersandState reads ahead to the next ';' or '&',
 * returns the decoded character, and installs a new DefaultState holding any characters that still
 * have to be emitted. The bulk read is built on the single-character read, so both see the same
 * state.
 */
package com.bratator.util.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader that replaces &lt; &gt; &amp; &apos; &quot; and numeric references such as &#65; or
 * &#x41; with the character itself. Any other &...; sequence passes through unchanged, including
 * its ';'.
 */
public class PredefinedEntitiesResolvingReader extends Reader
{
    public PredefinedEntitiesResolvingReader(Reader reader)
    {
        reader_ = reader;
        state_ = EMPTY_DEFAULT_STATE;
    }
    
    public int read() throws IOException
    { return state_.read(); }

    /**
     * Characters are read one at a time. The method returns -1 only when the very first read hits
     * end of input. An IOException after that point is swallowed, and the count already stored is
     * returned.
     */
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        if (cbuf == null)
            throw new NullPointerException();
        else if ((off < 0) || (off > cbuf.length) || (len < 0) ||
                   ((off + len) > cbuf.length) || ((off + len) < 0))
            throw new IndexOutOfBoundsException();
        else if (len == 0)
            return 0;
        
        int c = read();
        if (c == -1)
            return -1;
        cbuf[off] = (char)c;
        
        int i = 1;
        try
        {
            for (; i < len; i++)
            {
                c = read();
                if (c == -1)
                    break;
                cbuf[off + i] = (char)c;
            }
        }
        catch (IOException ee) { }
        return i;
    }

    public void close() throws IOException
    { reader_.close(); }
    
    //////////////////////
    
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    
    private static interface IState
    { public int read() throws IOException; }

    private class AfterAmpersandState implements IState
    {
        private StringBuilder content_ = new StringBuilder();
        
        public int read() throws IOException
        {
            // The name is collected here in a loop, up to ';', '&' or end of input.
            int i;
            // The scan stops at '&' as well, so "&a&lt;" comes out as '&', 'a' and then '<'.
            while ((i = reader_.read()) != -1 && i != ';' && i != '&')
                content_.append((char) i);
            // At end of input, the collected text is replayed after the '&'. The -1 appended to
            // the buffer then reaches the caller as end of stream.
            if (i == -1)
            {
                state_ = new DefaultState(convertContentToIntArray(i));
                return '&';
            }
            
            char c = (char) i;
            if (c == ';')
            {
                state_ = EMPTY_DEFAULT_STATE;
                String content = content_.toString();
                if ("lt".equals(content))
                    return '<';
                if ("gt".equals(content))
                    return '>';
                if ("amp".equals(content))
                    return '&';
                if ("apos".equals(content))
                    return '\'';
                if ("quot".equals(content))
                    return '\"';
                
                // For "&#x1F600;", the value 0x1F600 is above 0xFFFF but is a valid code point, so
                // the high surrogate is returned now and the low surrogate on the next read.
                if (content.startsWith("#x"))
                {
                    String numberString = content.substring(2);
                    try
                    {
                        int charCode = Integer.parseInt(numberString, 16);
                        // A negative value such as "&#x-1;" fails both range tests and falls
                        // through to be emitted unchanged.
                        if (charCode >= 0 && charCode <= 0xFFFF)
                            return charCode;
                        if (Character.isValidCodePoint(charCode))
                            return highSurrogate(charCode);
                    }
                    catch (NumberFormatException ignoreException) {}
                }
                else if (content.startsWith("#"))
                {
                    String numberString = content.substring(1);
                    try
                    {
                        int charCode = Integer.parseInt(numberString);
                        if (charCode >= 0 && charCode <= 0xFFFF)
                            return charCode;
                        if (Character.isValidCodePoint(charCode))
                            return highSurrogate(charCode);
                    }
                    catch (NumberFormatException ignoreException) {}
                }
                
                // unknown entity: emit it unchanged
                state_ = new DefaultState(convertContentToIntArray(i));
                // The replay buffer ends with the ';' itself, so "&foo;" comes out as "&foo;",
                // character for character.
                return '&';
            }
            else if (c == '&')
            {
                state_ = new DefaultState(convertContentToIntArray(i));
                return '&';
            }
            else
            {
                content_.append(c);
                return state_.read();
            }
        }
        
        // A character above 0xFFFF is read as its surrogate pair: the low one comes next.
        private int highSurrogate(int codePoint)
        {
            state_ = new DefaultState(new int[] { Character.lowSurrogate(codePoint) });
            return Character.highSurrogate(codePoint);
        }
        
        private int[] convertContentToIntArray(int charToAppend)
        {
            int contentLength = content_.length();
            // One extra slot holds the terminating character; for example, content "nbsp" ended by
            // ';' gives five ints.
            int[] result = new int[contentLength + 1];
            for (int i = 0; i < contentLength; i++)
                result[i] = content_.charAt(i);
            result[contentLength] = charToAppend;
            return result;
        }
    }
    
    private class DefaultState implements IState
    {
        public DefaultState(int[] buf)
        {
            buf_ = buf;
            pos_ = 0;
        }
        
        public int read() throws IOException
        {
            // Buffered characters are served first and are also checked for '&', which lets a
            // replayed '&' start a new reference.
            int i = (pos_ < buf_.length) ? buf_[pos_++] : reader_.read();
            if (i == -1)
                return i;
            
            char c = (char) i;
            if (c == '&')
            {
                state_ = new AfterAmpersandState();
                return state_.read();
            }
            else
                return i;
        }
        
        private int[] buf_;
        private int pos_;
    }
    
    /**
     * One shared empty state is reused after each decoded reference. Its empty buffer makes read
     * go straight to the underlying reader without allocating anything.
     */
    private final DefaultState EMPTY_DEFAULT_STATE
            = new DefaultState(EMPTY_INT_ARRAY);
    
    private Reader reader_;
    private IState state_;
}
