/*
 * Builds an XmlElementNode tree from SGML-style markup using the XPP pull parser in SGML mode.
 * load(Reader) borrows a parser state from a shared pool, skips to the first start tag, hands off
 * to loadRootElement, and releases the state in finally. loadRootElement keeps a stack of open
 * elements and attaches each start tag and text run to the top one. The String and File overloads
 * wrap their source in a reader, and the loadNoThrow variants return null instead of throwing.
 */
package com.bratator.util.xml;

import com.bratator.util.UTF8;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.gjt.xpp.XmlEndTag;
import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlStartTag;

/**
 * Provides methods for loading SGML documents into an XML element tree.
 */
public class SgmlLoader
{
    /////////////////////////////////
    // NO EXCEPTION
    
    static public XmlElementNode loadNoThrow(String xml)
    {
        try
        { return load(xml); }
        catch (XmlException xe)
        { return null; }
    }
    
    static public XmlElementNode loadNoThrow(File file)
    {
        try
        { return load(file); }
        catch (XmlException xe)
        { return null; }
        catch (IOException ioe)
        { return null; }
    }
    
    static public XmlElementNode loadNoThrow(Reader input)
    {
        try
        { return load(input); }
        catch (XmlException xe)
        { return null; }
    }
    
    /////////////////////////////////
    // EXCEPTION
    
    static public XmlElementNode load(String xml)
    throws XmlException
    {
        StringReader reader = new StringReader(xml);
        try { return load(reader); }
        finally { reader.close(); }
    }

    static public XmlElementNode load(File file)
    throws IOException, XmlException
    {
        InputStreamReader reader = new InputStreamReader(
            new FileInputStream(file), UTF8.getDecoder());
        try { return load(reader); }
        finally { reader.close(); }
    }
    
    static public XmlElementNode load(Reader input)
    throws XmlException
    {
        XmlParserState parserState = null;
        XmlParserStatePool pool = null;
        try
        {
            pool = XmlParserStatePool.instance();
            parserState = pool.getParserState();
            parserState.parser.setInput(input);
            parserState.parser.setSgmlMode(true);
            byte event;
            // Events before the first start tag are discarded; input with no start tag at all
            // yields null rather than an exception.
            do
            {
                event = parserState.parser.next();
            }
            while (event != XmlPullParser.START_TAG
                   && event != XmlPullParser.END_DOCUMENT);
            
            if (event != XmlPullParser.START_TAG)
                return null;
            else
                return loadRootElement(parserState);
        }
        catch (IOException e)
        {
            throw new XmlException("i/o error: " + e.getMessage());
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException("parse error: " + e.getMessage());
        }
        finally
        {
            // Both are checked because instance() or getParserState() may throw before they are
            // assigned; the release returns the borrowed state to the pool.
            if (pool != null && parserState != null)
                pool.releaseParserState(parserState);
        }
    }
    
    private static XmlElementNode loadRootElement(XmlParserState parserState)
    throws XmlPullParserException, IOException
    {
        XmlPullParser parser = parserState.parser;
        XmlEndTag endTag = parserState.endTag;
        XmlElementNode root = createElement(parserState);
        
        ArrayList<XmlElementNode> elements = new ArrayList<XmlElementNode>();
        elements.add(root);
        // The loop ends when the root's own end tag empties the stack, or at END_DOCUMENT, which
        // returns the tree with any still-open elements left in place.
        while (!elements.isEmpty())
        {
            int event = parser.next();
            XmlElementNode currentNode = elements.get(elements.size() - 1);
            switch(event)
            {
            case XmlPullParser.START_TAG:
                XmlElementNode elementNode = createElement(parserState);
                currentNode.addChild(elementNode);
                elements.add(elementNode);
                break;
            case XmlPullParser.CONTENT:
                XmlTextNode textNode = new XmlTextNode(parser.readContent());
                currentNode.addChild(textNode);
                break;
            case XmlPullParser.END_TAG:
                parser.readEndTag(endTag);
                elements.remove(elements.size() - 1);
                break;
            case 8:
                // end tag closing an element other than the current one
                parser.readEndTag(endTag);
                // Example: with html, body, p open and end tag "BODY", index 1 is found. body's
                // children, p included, move into html right after body, and body leaves the
                // stack, leaving html and p open.
                int index = findSuitableNode(endTag, elements);
                unwrapContent(index, elements);
                elements.remove(index);
                break;
            case XmlPullParser.END_DOCUMENT:
                return root;
            default:
            }
        }
        return root;
    }
    
    private static XmlElementNode createElement(XmlParserState parserState)
    throws XmlPullParserException
    {
        XmlPullParser parser = parserState.parser;
        XmlStartTag tag = parserState.startTag;
        // readStartTag fills the pooled XmlStartTag, so its name and attributes are copied into
        // the new node before the next start tag reuses it.
        parser.readStartTag(tag);
        XmlElementNode elm = new XmlElementNode(tag.getRawName());
        for (int i = 0; i < tag.getAttributeCount(); i++)
            elm.setAttribute(tag.getAttributeRawName(i), tag.getAttributeValue(i));
        
        return elm;
    }
    
    /*
     * Finds the innermost open element whose name matches the end tag,
     * ignoring case.
     */
    private static int findSuitableNode(XmlEndTag tag, ArrayList<XmlElementNode> elements)
    throws XmlPullParserException
    {
        String name = tag.getRawName();
        for (int i = elements.size()-1; i >= 0; i--)
        {
            XmlElementNode element = elements.get(i);
            if (name.equalsIgnoreCase(element.name()))
                return i;
        }
        throw new XmlPullParserException("not well-formed content");
    }
    
    // moves the children of the element right after it in its parent
    private static void unwrapContent(int index, ArrayList<XmlElementNode> elements)
    {
        XmlElementNode node = elements.get(index);
        // An element with no children has nothing to move, and the root has no parent to take them.
        if (index == 0 || node.countChildren() == 0)
            return;

        // The entry below on the stack is the element's parent, and this step keeps that true by
        // moving the closed element's children to that parent.
        XmlElementNode parent = elements.get(index-1);
        int pos = parent.getChildIndexByInstance(node);
        // Inserting at pos + 1 places the moved children right after the closed element, keeping
        // document order.
        parent.addChildren(pos+1, node.getChildren());
        node.removeAllChildren();
    }
    
    private SgmlLoader() {}
}
