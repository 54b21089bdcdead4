package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.Writer;

/**
 * Implements XML text node.
 */
public class XmlTextNode extends AbstractXmlNode {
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
     * Writes the text with &amp;, &lt; and &gt; escaped.
     */
    public void write(Writer out)
        throws IOException
    {
        if (Strings.hasContent(text_)) {
            for (int i = 0; i < text_.length(); i++) {
                char c = text_.charAt(i);
                switch (c) {
                    case '<':
                        out.write("&lt;");
                        break;
                    case '>':
                        out.write("&gt;");
                        break;
                    case '&':
                        out.write("&amp;");
                        break;
                    default:
                        out.write(c);
                        break;
                }
            }
            out.flush();
        }
    }

    public void accept(IVisitor visitor)
        throws Exception
    {
        visitor.visitTextNode(this);
    }

    public IXmlNode clone(boolean recursive) {
        return new XmlTextNode(text_);
    }

    @Override
    public int hashCode() {
        return text_ != null ? text_.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Strings.equalStrings(text_, ((XmlTextNode)o).text_);
    }
}
