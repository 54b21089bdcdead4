/*
 * Text node variant written as a CDATA section on its own line, with a newline before and after;
 * the inherited text_ is written raw, without escaping. Nothing at all is written when the text
 * has no content.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.Writer;

public class XmlCdataNode extends XmlTextNode {
    /**
     * @param text CDATA contents.
     */
    public XmlCdataNode(String text) {
        super(text);
    }

    @Override
    public String name() {
        return "#cdata-section";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int type() {
        return Type.CDATA;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(Writer out)
        throws IOException
    {
        if (Strings.hasContent(text_)) {
            out.write("\n<![CDATA[");
            out.write(text_);
            out.write("]]>\n");
            out.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(IVisitor visitor)
        throws Exception
    {
        visitor.visitCdataNode(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IXmlNode clone(boolean recursive) {
        return new XmlCdataNode(text_);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a CDATA node never equals a plain XmlTextNode with the
        // same text, even though it extends that class.
        if (o == null || getClass() != o.getClass()) return false;

        XmlCdataNode that = (XmlCdataNode) o;

        return Strings.equalStrings(text_, that.text_);
    }
}
