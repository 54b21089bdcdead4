package com.bratator.util.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import xml.util.Tokenizer;

/**
 * Extracts the file contents corresponding to the top-level XML element
 * from an XML stream
 * 
 */
public class RootElementExtractor
{
    /**
     * Tokens of types START_TAG, END_TAG and EMPTY_TAG are always copied. All other tokens are
     * copied only while depth > 0, so content outside the root element is dropped.
     */
    public void process(Reader reader, Writer writer)
    throws xml.Exception, IOException
    {
        tokenizer_.setInput(reader);
        // Number of elements currently open.
        int depth = 0;
        while (true)
        {
            int st = tokenizer_.next();
            switch (st)
            {
                // tokens always copied; START_TAG opens and END_TAG closes an element
                case Tokenizer.START_TAG:
                case Tokenizer.END_TAG:
                case Tokenizer.EMPTY_TAG:
                    {
                        String s = tokenizer_.getContent();
                        writer.write(s);
                        if (st == Tokenizer.START_TAG)
                            depth++;
                        else if (st == Tokenizer.END_TAG)
                            depth--;
                        break;
                    }
                    
                // end of input
                case Tokenizer.END_DOCUMENT:
                    // Input that ends with an element still open is rejected.
                    if (depth > 0)
                        throw new xml.Exception("Unexpected end of file");
                    return;
                    
                default:
                    {
                        // other content is copied only inside the root element
                        String s = tokenizer_.getContent();
                        if (depth > 0)
                            writer.write(s);
                    }
            }
        }
    }
    
    
    /////////////////////////////////
    private Tokenizer tokenizer_ = new Tokenizer();
}
