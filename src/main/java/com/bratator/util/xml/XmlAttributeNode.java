/*
 * Holds one attribute's name and value and writes it as name="value" with the value escaped.
 * Equality needs equal names and values, two null values counting as equal, while the hash uses
 * the name alone, so equal attributes always hash alike.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.Writer;

/**
 * Implements XML attribute node.
 */
public class XmlAttributeNode extends AbstractXmlNode {
    private String name_;
    private String value_;

    /**
     * Constructor.
     * @param name attribute name.
     * @param value attribute value.
     */
    public XmlAttributeNode(String name, String value) {
        name_ = name;
        value_ = value;
    }

    /**
     * {@inheritDoc}
     */
    public int type() {
        return Type.ATTRIBUTE;
    }

    /**
     * {@inheritDoc}
     */
    public String name() {
        return name_;
    }

    /**
     * {@inheritDoc}
     */
    public String value() {
        return value_;
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {
        // XmlElementNode keys its attribute map by name when the attribute is stored, so renaming
        // one already held there leaves it under the old key.
        name_ = name;
    }

    public void setValue(String value) {
        this.value_ = value;
    }

    /**
     * {@inheritDoc}
     */
    public void accept(IXmlNode.IVisitor visitor)
        throws Exception
    {
        visitor.visitAttributeNode(this);
    }

    /**
     * {@inheritDoc}
     */
    public IXmlNode clone(boolean recursive) {
        // The recursive flag has no effect since an attribute has no children; the copy shares the
        // same name and value strings.
        return new XmlAttributeNode(name_, value_);
    }

    /**
     * {@inheritDoc}
     */
    public void write(Writer out) throws IOException {
        out.write(name_ + "=\"");
        // When Strings.hasContent is false only the two quotes are written, giving for example
        // id="".
        if (Strings.hasContent(value_)) {
            char[] chars = value_.toCharArray();
            // Escapes <, >, & and the double quote, which is the delimiter written above and
            // below. Example: a"b is written as a&quot;b.
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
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
                    case '"':
                        out.write("&quot;");
                        break;
                    default:
                        out.write(c);
                        break;
                }
            }
        }
        out.write("\"");
        // Every write flushes the writer.
        out.flush();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (obj instanceof XmlAttributeNode) {
            XmlAttributeNode other = (XmlAttributeNode)obj;
            return name_.equals(other.name_)
                && (value_ == null ? other.value_ == null : value_.equals(other.value_));
        }
        // Objects that are not attributes are left to the inherited equals.
        return super.equals(obj);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return name_.hashCode();
    }
}
