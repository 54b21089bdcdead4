/*
 * Address record holding an id, a title, xpath inclusion and exclusion, and an absolute flag,
 * built either directly or from an XML element. Both constructors go through the three-argument
 * one, which runs init to replace an empty title with 'Address <id>' and to reject a null
 * inclusion with KBException. load reads a title child element and joins the xpath attributes of
 * all include children, and separately of all exclude children, with ' | ', so several xpaths form
 * one xpath union.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.IAddressWithDefinitions;
import com.bratator.kb.KBException;
import com.bratator.util.Strings;
import com.bratator.util.xml.IXmlNode;
import com.bratator.util.xml.XmlElementNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Определяет позицию инф. в документе.
 * Позиция инф. описывается xpath-выражением
 */
public class Address implements IAddressWithDefinitions {
    private long id_;
    private String title_;
    private String inclusion_;
    private String exclusion_;
    private boolean absolute_;

    public Address(long id, String title, String inclusion, String exclusion, boolean absolute)
            throws KBException {
        // Delegating first means init validates title and inclusion before exclusion and absolute
        // are set; the three-argument path leaves exclusion null and absolute false.
        this(id, title, inclusion);

        exclusion_ = exclusion;
        absolute_ = absolute;
    }

    public Address(long id, String title, String inclusion) throws KBException {
        id_ = id;
        title_ = title;
        inclusion_ = inclusion;
        init();
    }

    public long getId() {
        return id_;
    }

    // IAddress
    public String getTitle() {
        return title_;
    }

    // IAddress
    public String getInclusion() {
        return inclusion_;
    }

    // IAddress
    public String getExclusion() {
        return exclusion_;
    }

    // IAddress
    public boolean isAbsolute() {
        return absolute_;
    }

    /**
     * Applies a default title and requires an inclusion definition
     */
    private void init() throws KBException {
        if (Strings.isEmpty(title_)) {
            title_ = "Address " + id_;
        }

        // Only null is rejected here, with the title already defaulted so the message can name the
        // address.
        if (inclusion_ == null) {
            throw new KBException("unspecified definition for address '" + title_ + "'");
        }
    }

    /**
     * Load address from XML.
     *
     * @param node DOM Element node for loading
     */
    public static Address load(long id, XmlElementNode node) throws KBException {
        return new Address(id,
                getElementValue(node, "title"),
                getXpathAttributeFromNode(node, "include"),
                getXpathAttributeFromNode(node, "exclude"),
                node.booleanAttributeValue("absolute")
        );
    }

    private static String getXpathAttributeFromNode(XmlElementNode node, String name) {
        // Every child with the given name contributes its xpath attribute; include children with
        // xpaths a and b give 'a | b'.
        Iterator<IXmlNode> children = node.childrenByName(name);
        Collection<String> nodeValues = new ArrayList<String>();
        while (children.hasNext()) {
            XmlElementNode child = (XmlElementNode)children.next();
            nodeValues.add(child.attributeValue("xpath"));
        }
        return Strings.join(" | ", nodeValues.iterator());
    }

    private static String getElementValue(XmlElementNode parent, String name) {
        XmlElementNode node = parent.findChildByName(name);
        // A missing title element yields null, which init then turns into the default title.
        if (node == null) {
            return null;
        }
        return node.value();
    }
}
