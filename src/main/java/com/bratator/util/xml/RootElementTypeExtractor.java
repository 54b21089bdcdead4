/*
 * Reports the root element type named by a document's DTD declaration. The parse is delegated to
 * DTDExtractor, and its parse and I/O errors are wrapped in util.Exception with one fixed message.
 */
package com.bratator.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import xml.util.DTDExtractor;

/**
 * Provides a facility to extract DTD-specified root element type from XML
 * 
 */
public class RootElementTypeExtractor
{
    static public String getRootElementType(InputStream inputStream)
        throws util.Exception
    {
        try
        {
            DTDExtractor dtdExtractor = new DTDExtractor();
            dtdExtractor.parse(inputStream);
            return dtdExtractor.getRootElementType();
        }
        catch (xml.Exception e)
        { throw new util.Exception("cannot determine root element type", e); }
        catch (IOException e)
        { throw new util.Exception("cannot determine root element type", e); }
    }
    
    static public String getRootElementType(File file)
        throws util.Exception
    {
        try
        {
            // The stream opened here is closed in finally whether the inner call returns or
            // throws. A failure to open the file is wrapped with the same message.
            InputStream inputStream = new FileInputStream(file);
            try
            { return getRootElementType(inputStream); }
            finally
            { inputStream.close(); }
        }
        catch (xml.Exception e)
        { throw new util.Exception("cannot determine root element type", e); }
        catch (IOException e)
        { throw new util.Exception("cannot determine root element type", e); }
    }
    
}
