/*
 * Wraps one unescaped string as an XML node named "#text". Writing it goes through
 * XmlWriterVisitor, and equality and hashing depend on the text alone.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.Writer;

/**
 * Implements XML text node.
 */
public class XmlTextNode extends AbstractXmlNode {
    /**
     * May be null; hashCode then gives 0.
     */
    protected String text_;

    /**
     * Constructor.
     * @param text node text, unescaped.
     */
    public XmlTextNode(String text) {
        text_ = text;
    }

    public String name() {
        return "#text";
    }

    public String value() {
        return text_;
    }

    public int type() {
        return Type.TEXT;
    }

    /**
     * Writes the text with &amp;, &lt; and &gt; escaped, as XmlWriterVisitor writes text nodes.
     */
    public void write(Writer out)
        throws IOException
    {
        try {
            new XmlWriterVisitor(out).visitTextNode(this);
        } catch (IOException e) {
            // An IOException passes through unchanged; any other exception from the visitor is
            // wrapped, so callers see only IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void accept(IVisitor visitor)
        throws Exception
    {
        visitor.visitTextNode(this);
    }

    public IXmlNode clone(boolean recursive) {
        // The flag changes nothing, because a text node holds only its string.
        return new XmlTextNode(text_);
    }

    @Override
    public int hashCode() {
        return text_ != null ? text_.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a subclass instance never equals an XmlTextNode, even
        // with the same text.
        if (o == null || getClass() != o.getClass()) return false;
        return Strings.equalStrings(text_, ((XmlTextNode)o).text_);
    }
}
