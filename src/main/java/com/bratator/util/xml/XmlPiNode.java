/*
 * Holds a processing instruction as a mutable name and value, and writes it as a newline, then
 * "<?name value?>", then a newline. Equality and hashing compare both strings, so two nodes with
 * the same name and value are equal and hash alike.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.Writer;

/**
 * Node of processing instruction
 */
public class XmlPiNode extends AbstractXmlNode {
    private String name_;
    private String value_;

    public XmlPiNode(String name, String value) {
        name_ = name;
        value_ = value;
        }

   public String name() {
       return name_;
       }

   public String value() {
       return value_;
       }

    public int type() {
        return Type.PI;
        }

    public void write(Writer out) throws IOException {
        // When Strings.hasContent rejects the name, nothing is written at all; value_ is written
        // as it stands.
        if(Strings.hasContent(name_)) {
            out.write("\n<?");
            out.write(name_);
            out.write(' ');
            out.write(value_);
            out.write("?>\n");
            out.flush();
            }
        }

    public void accept(IVisitor visitor) throws Exception {
        visitor.visitPiNode(this);
        }

    /**
     * deepClone makes no difference because this node has no children, and the copy shares both
     * strings.
     */
    public IXmlNode clone(boolean deepClone) {
        return new XmlPiNode(name_, value_);
        }

    public void setName(String name) {
        name_ = name;
        }

    public void setValue(String text) {
        value_ = text;
        }

    public int hashCode() {
        int result;
        result = (name_ == null ? 0 : name_.hashCode());
        // A null string counts as 0, and the factor 29 makes the name and value positions differ,
        // so swapping the two strings usually changes the hash.
        result = 29 * result + (value_ == null ? 0 : value_.hashCode());
        return result;
        }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
            }
        // The exact class must match, so an instance of a subclass never equals an XmlPiNode.
        if(o == null || getClass() != o.getClass()) {
            return false;
            }

        XmlPiNode xmlPiNode = (XmlPiNode)o;

        if(!Strings.equalStrings(name_, xmlPiNode.name_)) {
            return false;
            }
        if(!Strings.equalStrings(value_, xmlPiNode.value_)) {
            return false;
            }

        return true;
        }

}
