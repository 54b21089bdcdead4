/*
 * Turns the entity-decoding reader back into UTF-8 bytes. Each decoded character, or surrogate
 * pair, is encoded at once. The first byte is returned, and the remaining bytes wait in buffer_
 * for the following read calls.
 */
package com.bratator.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class PredefinedEntitiesResolvingStream extends InputStream
{
    public PredefinedEntitiesResolvingStream(InputStream stream)
    throws IOException
    {
        reader_ = new PredefinedEntitiesResolvingReader(
            new InputStreamReader(stream, "UTF-8"));
        buffer_ = null;
    }
    
    public int read() throws IOException
    {
        if (buffer_ != null)
        {
            // pos_ starts at 1 because byte 0 was already returned. The buffer is dropped once
            // pos_ reaches its length, so the next call decodes a new character.
            byte b = buffer_[pos_++];
            if (pos_ >= buffer_.length)
                buffer_ = null;
            return b & 0xFF;
        }
        
        int result = reader_.read();
        if (result == -1)
            return -1;
        else
        {
            // re-encode the decoded character, keeping extra bytes for later reads
            String s = "" + (char) result;
            // A high surrogate is encoded together with the character that follows it, since a
            // lone surrogate has no valid UTF-8 form.
            if (Character.isHighSurrogate((char) result))
            {
                int next = reader_.read();
                if (next != -1)
                    s += (char) next;
            }
            byte[] buf = s.getBytes("UTF-8");
            if (buf.length > 1)
            {
                buffer_ = buf;
                pos_ = 1;
            }
            return buf[0] & 0xFF;
        }
    }
    
    public void close() throws IOException
    { reader_.close(); }
    
    //////////////////////
    private Reader reader_;
    private byte[] buffer_;
    private int pos_;
}
