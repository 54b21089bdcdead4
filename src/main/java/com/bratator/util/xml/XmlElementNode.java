package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class implements XML element node.
 */
public class XmlElementNode extends AbstractXmlNode {
    private String name_;
    /**
     * TreeMap keeps attributes in name order for iteration, write() and equals, regardless of
     * insertion order. The map stays null until the first attribute is set.
     */
    private TreeMap<String, XmlAttributeNode> attributes_;
    /**
     * Stays null until the first child is added. Readers treat null and empty alike.
     */
    private ArrayList<IXmlNode> children_;

    /**
     * Constructor.
     * @param name XML element local name.
     */
    public XmlElementNode(String name) {
        name_ = name;
        attributes_ = null;
        children_ = null;
    }

    /**
     * Creates an instance and adds a text node to it.
     *
     * @param name XML element local name.
     * @param content element content as text.
     */
    public XmlElementNode(String name, String content) {
        name_ = name;
        attributes_ = null;
        children_ = null;
        // Unlike addSubElement(name, content), this constructor adds a text node even when content
        // is null.
        addChild(new XmlTextNode(content));
    }

    /**
     * {@inheritDoc}
     */
    public int type() {
        return Type.ELEMENT;
    }

    /**
     * {@inheritDoc}
     */
    public String name() {
        return name_;
    }

    public void setName(String newName) {
        name_ = newName;
    }

    /**
     * @return number of children including text nodes.
     */
    public int countChildren() {
        return children_ != null ? children_.size() : 0;
    }

    /**
     * Returns textual value of this element including text
     * values of children.
     * Comment nodes are skipped.
     * @return this node text content.
     */
    public String value() {
        StringBuilder buffer = new StringBuilder();
        getValue(buffer);
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void accept(IXmlNode.IVisitor visitor)
        throws Exception
    {
        visitor.visitElementNode(this);
    }

    /**
     * {@inheritDoc}
     */
    public IXmlNode clone(boolean recursive) {
        XmlElementNode cloned = new XmlElementNode(name_);
        if (attributes_ != null) {
            for (XmlAttributeNode attr : attributes_.values()) {
                // Attributes are deep-copied even when recursive is false, so a shallow clone
                // keeps its attributes but has no children.
                cloned.setAttribute((XmlAttributeNode)attr.clone(true));
            }
        }
        if (recursive && children_ != null) {
            for (IXmlNode child : children_) {
                // Every child is cloned fully, whatever its own depth.
                cloned.addChild(child.clone(true));
            }
        }
        return cloned;
    }

    /**
     * {@inheritDoc}
     */
    public void write(Writer out)
        throws IOException
    {
        // The element name is written without escaping.
        out.write('<' + name_);
        IXmlNode node;
        if (attributes_ != null) {
            for (Iterator attributeIterator = attributes_.values().iterator(); attributeIterator.hasNext();) {
                node = (XmlAttributeNode) attributeIterator.next();
                out.write(" ");
                node.write(out);
            }
        }
        // No children, whether the list is null or empty, produces a self-closing tag such as
        // <a/>.
        if (children_ == null || children_.isEmpty()) {
            out.write("/>");
        }
        else {
            out.write(">");
            for (IXmlNode child : children_) {
                node = child;
                node.write(out);
            }
            out.write("</" + name_ + '>');
        }
        out.flush();
    }

    public String asString() {
        try {
            StringWriter writer = new StringWriter();
            write(writer);
            return writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A StringWriter does not fail on write, so this only converts the checked IOException
            // into an unchecked one.
            throw new RuntimeException("unable to convert XML tree to string");
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (obj instanceof XmlElementNode) {
            XmlElementNode other = (XmlElementNode)obj;
            if (name().equals(other.name())) {
                // A null map or list equals an empty one. Children are compared in order using
                // their own equals.
                if (mapsEqual(this.attributes_, other.attributes_) &&
                    listsEqual(children_, other.children_))
                {
                    return true;
                }
            }
        }
        return super.equals(obj);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Hashes on the name only; elements equal by name, attributes and children share a name.
        return name_.hashCode();
    }

    public boolean hasAttribute(String name) {
        return getAttribute(name) != null;
    }

    public String attributeValue(String name) {
        XmlAttributeNode attribute = getAttribute(name);
        if (attribute != null) {
            return attribute.value();
        }
        return null;
    }

    public XmlAttributeNode getAttribute(String name) {
        if (attributes_ == null) return null;
        return attributes_.get(name);
    }

    /**
     * Adds child node.
     * @param child element to be added.
     */
    public void addChild(IXmlNode child) {
        ensureChildrenList();
        children_.add(child);
    }

    /**
     * Adds child at defined index.
     *
     * @param index target position.
     * @param child element to be added.
     */
    public void addChild(int index, IXmlNode child) {
        ensureChildrenList();
        // index may range from 0 to countChildren(); anything else throws
        // IndexOutOfBoundsException.
        children_.add(index, child);
    }

    /**
     * Creates and adds subelement.
     * @param childName local name of the new node.
     *
     * @return newly created node.
     */
    public XmlElementNode addSubElement(String childName) {
        XmlElementNode child = new XmlElementNode(childName);
        addChild(child);
        return child;
    }

    /**
     * Creates and adds XML element with text node.
     *
     * @param childName name of the new element.
     * @param content    content to be added as text node.
     * @return cretaed element.
     */
    public XmlElementNode addSubElement(String childName, String content) {
        XmlElementNode child = new XmlElementNode(childName);
        // A null content leaves the child empty, so it is written as a self-closing tag.
        if (content != null) {
            child.addChild(new XmlTextNode(content));
        }
        addChild(child);
        return child;
    }

    /**
     * Adds list of children at the end of the list.
     *
     * @param children source list. It MUST contain {@link IXmlNode} instances only.
     */
    public void addChildren(List<? extends IXmlNode> children) {
        if (children == null) return;
        ensureChildrenList();
        // The nodes are added as the same instances, so they are shared with the source list.
        children_.addAll(children);
    }

    /**
     * Adds list of children.
     *
     * @param index where to start adding.
     * @param children source list. It MUST contain {@link IXmlNode} instances only.
     */
    public void addChildren(int index, List<? extends IXmlNode> children) {
        if (children == null) return;
        ensureChildrenList();
        children_.addAll(index, children);
    }

    /**
     * Adds children of another element.
     *
     * @param other source node.
     */
    public void addChildren(XmlElementNode other) {
        if (other == null) return;
        // Afterwards both elements hold the same child instances.
        addChildren(other.children_);
    }

    public int getChildIndex(IXmlNode child) {
        // indexOf uses equals, so this returns the first structurally equal child, not necessarily
        // this instance. See getChildIndexByInstance.
        return children_ != null ? children_.indexOf(child) : -1;
    }

    /**
     * Sets child at defined index. Acts as <code>{@link List#set(int, Object)}</code>.
     *
     * @param index affected index
     * @param child new element to be put to this index.
     * @throws IndexOutOfBoundsException if index out of range.
     */
    public void setChild(int index, IXmlNode child) {
        ensureChildrenList();
        // set never extends the list, so on an element with no children any index throws.
        children_.set(index, child);
    }

    public void removeChild(IXmlNode child) {
        if (children_ == null) return;
        // Removes only the first child equal to the argument, which may be a different instance.
        children_.remove(child);
    }

    public void removeAllChildren() {
        children_ = null;
    }

    /**
     * Copies child nodes from another node.
     * Destination node will be empty if source node has no children.
     *
     * @param other source node.
     */
    public void copyChildren(XmlElementNode other) {
        // Unlike addChildren(XmlElementNode), a null source is not accepted.
        copyChildren(other.children_);
    }

    public void copyChildren(List<? extends IXmlNode> children) {
        // Copying the own list would clear it before addAll and lose every child.
        if (children == this.children_) return;
        if (children != null) {
            ensureChildrenList();
            this.children_.clear();
            this.children_.addAll(children);
        }
        else {
            // A null source leaves this element with no children.
            children_ = null;
        }
    }

    /**
     * Adds attribute.
     * @param attr attribute instance.
     * @throws XmlParseError duplicate attribute added.
     */
    public void addAttribute(XmlAttributeNode attr)
        throws XmlParseError
    {
        String name = attr.name();
        if (attributes_ != null) {
            // Unlike setAttribute, an existing name is rejected rather than replaced.
            if (attributes_.get(name) != null) {
                throw new XmlParseError("duplicate attribute '" + name + '\'');
            }
        }
        else {
            attributes_ = new TreeMap<String, XmlAttributeNode>();
        }
        attributes_.put(attr.name(), attr);
    }

    public void addAttribute(String name, String value)
        throws XmlParseError
    {
        addAttribute(new XmlAttributeNode(name, value));
    }

    public void copyAttributes(XmlElementNode node) {
        // Clearing the own map first would empty the source before copying.
        if (node != this) {
            if (attributes_ != null) {
                attributes_.clear();
            }
            for (Iterator<XmlAttributeNode> i = node.attributes(); i.hasNext(); ) {
                // Attribute instances are shared with the source, so setValue on one element's
                // attribute changes the other's.
                setAttribute(i.next());
            }
        }
    }

    public void unsetAttribute(String name) {
        if (attributes_ != null) {
            attributes_.remove(name);
        }
    }

    /**
     * Sets attribute. If attribute has already been set, its value is replaced.
     *
     * @param attrNode to be set.
     * @return the given attribute node.
     */
    public XmlAttributeNode setAttribute(XmlAttributeNode attrNode) {
        ensureAttributesMap();
        // The key is the attribute's current name. Renaming the node later with setName leaves it
        // stored under the old key.
        attributes_.put(attrNode.name(), attrNode);
        return attrNode;
    }

    /**
     * Sets attribute.
     * If it is alreade present in this node its value is set to the new one.
     * @param name attribute name.
     * @param value attribute value.
     */
    public XmlAttributeNode setAttribute(String name, String value) {
        ensureAttributesMap();
        XmlAttributeNode attrNode = new XmlAttributeNode(name, value);
        attributes_.put(name, attrNode);
        return attrNode;
    }

    public void setOptionalAttribute(String name, String value) {
        // A null value leaves any existing attribute unchanged.
        if (value != null) {
            setAttribute(name, value);
        }
    }

    /**
     * Retruns liste iterator of children items.
     * @return list iterator. Iterator instance is always valid even the
     *  list of children is empty.
     */
    public ListIterator<IXmlNode> children() {
        // The iterator is live: set, add or remove through it changes this element.
        return children_ != null ? children_.listIterator() : Collections.<IXmlNode>emptyList().listIterator();
    }

    /**
     * Retruns iterator of attribute items.
     * @return attribute iterator. Iterator instance is always valid even the
     *  list of attributes is empty.
     */
    public Iterator<XmlAttributeNode> attributes() {
        return getAttributes().iterator();
    }

    public Iterable<XmlAttributeNode> getAttributes() {
        // Returns a live view of the values, in name order.
        if (attributes_ == null) return Collections.emptySet();
        return attributes_.values();
    }

    /**
     * Retruns first found child with defined name.
     * @param name element name.
     *
     * @return element node with specified name or null.
     */
    public XmlElementNode findChildByName(String name) {
        ChildIterator i = new ChildIterator(children(), Matchers.nameEquals(name));
        return i.hasNext() ? (XmlElementNode)i.next() : null;
    }

    public XmlElementNode findChildByNameAndIndex(String name, int index) {
        ChildIterator it = new ChildIterator(children(), Matchers.nameEquals(name));
        XmlElementNode element = null;
        // index is zero-based among same-named children, so 1 returns the second match. A negative
        // index returns null.
        for (int i = 0; i <= index; i++) {
            if (!it.hasNext()) return null;
            element = (XmlElementNode) it.next();

        }
        return element;
    }

    /**
     * Finds a descendant by a slash separated path such as
     * /rechnung/feld, where a name may carry an index like feld[1].
     *
     * @param path to be searched child.
     * @return found element or null.
     */
    public XmlElementNode findChildByPath(String path) {
        XmlElementNode current = this;
        List<String> names = Strings.split(path, '/');
        for (String name : names) {
            // Leading, trailing and doubled slashes produce empty segments, which are skipped.
            // "/a//b" therefore resolves like "a/b", and a path of only slashes returns this.
            if (Strings.isEmpty(name)) continue;

            // Without a bracket suffix the first match is used.
            int index = 0;
            Matcher m = NAME_WITH_INDEX.matcher(name);
            if (m.find()) {
                name = m.group(1);
                // More digits than an int can hold make parseInt throw NumberFormatException.
                index = Integer.parseInt(m.group(2));
            }
            current = current.findChildByNameAndIndex(name, index);
            // A missing step ends the walk and returns null.
            if (current == null) break;
        }
        return current;
    }

    /**
     * Retruns first found element which has an attribute with specified name
     * set to specified value.
     * @param attribute attribute name.
     * @param value value of the attribute.
     *
     * @return element node or null.
     */
    public XmlElementNode findChildByAttributeValue(String attribute, String value) {
        // A null or empty attribute name or value returns null without searching.
        if (Strings.hasContent(attribute) && Strings.hasContent(value)) {
            return findChildByAttributeValue(this, attribute, value);
        }
        return null;
    }

    private XmlElementNode findChildByAttributeValue(XmlElementNode current, String attribute, String value) {
        // The receiver is tested first, so the result may be this element. The search is
        // depth-first, in document order.
        if (value.equals(current.attributeValue(attribute))) return current;
        Iterator<XmlElementNode> children = current.childElements();
        while(children.hasNext()) {
            XmlElementNode child = children.next();
            XmlElementNode found = findChildByAttributeValue(child, attribute, value);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Retruns first found element which has an attribute
     * set to specified value, no matter which name the attribute has.
     * @param value value of the attribute.
     *
     * @return element node or null.
     */
    public XmlElementNode findChildBySingleAttributeValue(String value) {
        if (!Strings.hasContent(value)) return null;
        return findChildBySingleAttributeValue(this, value);
    }

    private XmlElementNode findChildBySingleAttributeValue(XmlElementNode current, String value) {
        for (XmlAttributeNode attributeNode : current.getAttributes()) {
            // Any attribute whose value matches qualifies, whatever its name.
            if (value.equals(attributeNode.value())) return current;
        }
        Iterator<XmlElementNode> children = current.childElements();
        while(children.hasNext()) {
            XmlElementNode child = children.next();
            XmlElementNode found = findChildBySingleAttributeValue(child, value);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Return first found node with specified name.
     * @param name of the element to be searched.
     *
     * @return element node or null.
     */
    public XmlElementNode findDescendantByName(String name) {
        XmlNodeIterator i = new XmlNodeIterator(this,  Matchers.nameEquals(name));
        return i.hasNext() ? (XmlElementNode)i.next() : null;
    }

    /**
     * Returns iterator of children with specified name.
     * @param name local name of element ot be retruned.
     *
     * @return iterator of {@link XmlElementNode} instances.
     * Iterator instance is always valid even no childrens are there.
     */
    public Iterator<IXmlNode> childrenByName(String name) {
        return new ChildIterator(children(), Matchers.nameEquals(name));
    }

    /**
     * Returns true if there is a child element with specified name.
     * @param name looking for element name.
     *
     * @return true if there is at least one child with this name.
     */
    public boolean hasChild(String name) {
        return findChildByName(name) != null;
    }

    /**
     * Returns ordinary ordered subelement. If there are
     * not {@code pos} children in this element, null is returned.
     * @param pos index of element to be returned. Starts from zero for the first node.
     *
     * @return element with specified index.
     */
    public XmlElementNode subElement(int pos) {
        for (Iterator i = childElements(); i.hasNext(); ) {
            XmlElementNode child = (XmlElementNode) i.next();
            // pos counts element children only; text nodes are skipped. A negative pos never
            // matches and yields null.
            if (pos-- == 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * Retruns the very first subelement if exists.
     *
     * @return null or sub element.
     */
    public XmlElementNode firstSubElement() {
        return subElement(0);
    }

    /**
     * Retruns iterator of contained XML elements.
     * Text nodes are not included.
     * @return iterator of XML elements instances.
     */
    public Iterator<XmlElementNode> childElements() {
        return  new ChildIterator(children(), Matchers.IS_ELEMENT);
    }

     /**
     * Retruns iterator of contained text nodes.
     * Element nodes nodes are not included.
     * @return iterator of Text nodes instances.
     */
    public Iterator<XmlTextNode> childTextNodes() {
        return new ChildIterator(children(), Matchers.IS_TEXT);
    }

    /**
     * Retruns iterator of contained XML elements with specified name.
     * Text nodes are not included.
     * @return iterator of XML elements instances.
     */
    public Iterator<XmlElementNode> findChildrenByName(String name) {
        return new ChildIterator(children(), Matchers.and(Matchers.IS_ELEMENT, Matchers.nameEquals(name)));
    }

    /**
     * Retruns i-th child node, text nodes included.
     * @param index requested index starts for the first child with 0.
     *
     * @return child node.
     */
    public IXmlNode childAt(int index) {
        // index must lie within 0 to countChildren() - 1. An element with no children has no list
        // to read.
        return children_.get(index);
    }

    /**
     * Appends text values of all descendant nodes except comments.
     * @param dest builder where text content will be appended.
     */
    private void getValue(StringBuilder dest) {
        if (children_ == null) return;
        for (IXmlNode node : children_) {
            // Element children are recursed, comment nodes are skipped, and every other node
            // contributes its value().
            switch(node.type()) {
                case Type.ELEMENT:
                    ((XmlElementNode)node).getValue(dest);
                    break;
                case Type.COMMENT:
                    break;
                default:
                    dest.append(node.value());
            }
        }
    }

    public boolean booleanAttributeValue(String name) {
        String v = attributeValue(name);
        // Only "yes" or "true", in any case, count as true. A missing attribute or any other text
        // gives false.
        return "yes".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
    }

    public boolean booleanAttributeValue(String name, boolean defaultValue) {
        String v = attributeValue(name);
        // The default applies only when the attribute is absent; a present but unrecognised value
        // gives false.
        if (v == null) return defaultValue;
        return "yes".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
    }

    /**
     * Creates subelements list if this operation has not already been performed.
     */
    private void ensureChildrenList() {
        if (children_ == null) {
            children_ = new ArrayList<IXmlNode>();
        }
    }

    private void ensureAttributesMap() {
        if (attributes_ == null) {
            attributes_ = new TreeMap<String, XmlAttributeNode>();
        }
    }

    /**
     * Returns attribute value. If it is null, exception is thrown.
     * @param name looking for attribute name
     *
     * @return String attribute value.
     * @throws IllegalArgumentException when there is no such attribute.
     */
    public String requireAttribute(String name) {
        String val = attributeValue(name);
        if (val == null) {
            throw new IllegalArgumentException("attribute '" + name + "' is required for <" + name() + '>');
        }
        return val;
    }
    
    public void removeAttribute(String name) {
        if (attributes_ == null) return;
        attributes_.remove(name);
    }

    private static boolean listsEqual(List list1, List list2) {
        if (list1 == null) {
            // A null list equals an empty one, matching the lazy creation of children_.
            return (list2 == null || list2.isEmpty());
        }
        return list1.equals(list2);
    }

    private static boolean mapsEqual(Map map1, Map map2) {
        if (map1 == null) {
            return (map2 == null || map2.isEmpty());
        }
        return map1.equals(map2);
    }

    public XmlElementNode addContent(String text) {
        addChild(new XmlTextNode(text));
        return this;
    }

    public XmlCommentNode addComment(String text) {
        XmlCommentNode child = new XmlCommentNode(text);
        addChild(child);
        return child;
    }

    public XmlEntityRefNode addEntityRef(String entityName) {
        XmlEntityRefNode child = new XmlEntityRefNode(entityName);
        addChild(child);
        return child;
    }

    public void removeChildByInstance(IXmlNode child) {
        if (children_ == null) return;
        for (Iterator<IXmlNode> i = children_.iterator(); i.hasNext();) {
            IXmlNode node =  i.next();
            // Compares by identity and removes every occurrence of this instance, unlike
            // removeChild.
            if (node == child) {
                i.remove();
            }
        }
    }
    
    public List<IXmlNode> getChildren() {
        // Read-only view that reflects later changes to this element.
        if (children_ == null) return Collections.emptyList();
        return Collections.unmodifiableList(children_);
    }
    
    public int getChildIndexByInstance(IXmlNode node) {
        if (children_ == null) return -1;
        for (int i = 0; i < children_.size(); i++) {
            IXmlNode xmlNode = children_.get(i);
            if (xmlNode == node) {
                return i;
            }
        }
        return -1;
    }
    
    public Iterator<IXmlNode> getChildrenByNamesList(String... names) {
        if (children_ == null) return Collections.<IXmlNode>emptyList().iterator();
        List<IXmlNode> result = new LinkedList<IXmlNode>();
        for (IXmlNode node : children_) {
            for (String name : names) {
                // Each child is added at most once even when names repeat. Child order is kept.
                if (name.equals(node.name())) {
                    result.add(node);
                    break;
                }
            }
        }
        return result.iterator();
    }

    /**
     * Filtering wrapper over a child iterator. read_ is true while current_ holds a looked-ahead
     * match that has not yet been returned.
     */
    private static class ChildIterator implements Iterator {
        private boolean read_;
        private Iterator iterator_;
        private IXmlNode current_;
        private IXmlNodeMatcher matcher_;

        ChildIterator(Iterator iterator, IXmlNodeMatcher matcher) {
            iterator_ = iterator;
            matcher_ = matcher;
            read_ = false;
        }

        public boolean hasNext() {
            if (!read_) {
                advance();
            }
            return current_ != null;
        }

        public Object next() {
            if (!read_) {
                advance();
            }
            // After the last match, next() returns null instead of throwing
            // NoSuchElementException.
            read_ = false;
            return current_;
        }

        public void remove() {
            if (read_) {
                // After a look-ahead the underlying iterator has moved past the returned node, so
                // removing then would delete the wrong child.
                throw new IllegalStateException();
            }
            iterator_.remove();
        }

        private void advance() {
            read_ = true;
            current_ = null;
            // Consumes the underlying iterator until the next match or its end.
            for (Iterator i = iterator_; i.hasNext(); ) {
                IXmlNode node = (IXmlNode)i.next();
                if (matcher_.matchXmlNode(node)) {
                    current_ = node;
                    break;
                }
            }
        }
    }
    
    /**
     * The greedy first group takes everything up to the last bracket pair. Example: "a[1][2]"
     * gives the name "a[1]" and the index 2.
     */
    public final static Pattern NAME_WITH_INDEX = Pattern.compile("(.*)\\[(\\d+)\\]");
}
