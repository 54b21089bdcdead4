/*
 * Holds mutable comment text and writes it as an XML comment on its own line. XmlElementNode.value
 * skips nodes of this type, so comment text never appears in an element's text value. Equality
 * needs the same class and equal text, and a null text hashes to 0.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.Writer;

/**
 * Implements XML comment node.
 */
public class XmlCommentNode extends AbstractXmlNode {
    private String text_;

    /**
     * Constructor.
     * @param text comment text.
     */
    public XmlCommentNode(String text) {
        text_ = text;
    }

    /**
     * {@inheritDoc}
     */
    public String name() {
        return "#comment";
    }

    public String value() {
        return text_;
    }

    /**
     * {@inheritDoc}
     */
    public int type() {
        return Type.COMMENT;
    }

    /**
     * {@inheritDoc}
     */
    public void write(Writer out)
        throws IOException
    {
        out.write("\n<!-- ");
        // Unlike CDATA, the delimiters are written even for null or empty text, giving <!--  -->
        // with two spaces.
        if (Strings.hasContent(text_)) {
            out.write(text_);
        }
        out.write(" -->\n");
        out.flush();
    }

    /**
     * {@inheritDoc}
     */
    public void accept(IVisitor visitor)
        throws Exception
    {
        visitor.visitCommentNode(this);
    }

    /**
     * {@inheritDoc}
     */
    public IXmlNode clone(boolean recursive) {
        return new XmlCommentNode(text_);
    }

    public void setValue(String text) {
        this.text_ = text;
    }

    @Override
    public int hashCode() {
        return text_ != null ? text_.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XmlCommentNode that = (XmlCommentNode) o;

        return Strings.equalStrings(text_, that.text_);
    }
}
