package com.bratator.util.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Entity reference node that keeps only the name; value() and write() render it as "&name;", so
 * the name "amp" gives "&amp;".
 */
public class XmlEntityRefNode extends AbstractXmlNode {
    private String entityName_;

    public XmlEntityRefNode(String entityName) {
        entityName_ = entityName;
    }

    public int type() {
        return Type.ENTITY_REF;
    }

    public String name() {
        return entityName_;
    }

    public String value() {
        return "&" + entityName_ + ";";
    }

    public void accept(IVisitor visitor) throws Exception {
        visitor.visitEntityRefNode(this);
    }

    public IXmlNode clone(boolean deep) {
        return new XmlEntityRefNode(entityName_);
    }

    public void write(Writer out) throws IOException {
        out.write('&' + entityName_ + ';');
        out.flush();
    }
}
