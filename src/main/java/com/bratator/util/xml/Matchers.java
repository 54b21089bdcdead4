/*
 * Builds IXmlNodeMatcher predicates. Four shared constant instances cover fixed tests. The factory
 * methods return new objects that test a name, a name prefix or an attribute value, or that join
 * two matchers with short-circuit and/or, so conditions can nest to any depth.
 */
package com.bratator.util.xml;

/**
 * Factory for IXmlNodeMatchers
 * 
 */
public class Matchers
{
    /**
     * ALL and NONE never touch the node, so they give their fixed answer even for null; the type
     * matchers call node.type() and need a real node.
     */
    public static final IXmlNodeMatcher ALL = new IXmlNodeMatcher()
    {
        public boolean matchXmlNode(IXmlNode node)
        { return true; }
    };
    
    public static final IXmlNodeMatcher NONE = new IXmlNodeMatcher()
    {
        public boolean matchXmlNode(IXmlNode node)
        { return false; }
    };
    
    public static final IXmlNodeMatcher IS_TEXT = new IXmlNodeMatcher()
    {
        public boolean matchXmlNode(IXmlNode node)
        { return node.type() == IXmlNode.Type.TEXT; }
    };
    
    public static final IXmlNodeMatcher IS_ELEMENT = new IXmlNodeMatcher()
    {
        public boolean matchXmlNode(IXmlNode node)
        { return node.type() == IXmlNode.Type.ELEMENT; }
    };
    
    public static IXmlNodeMatcher all()
    { return ALL; }
    
    public static IXmlNodeMatcher none()
    { return NONE; }
    
    public static IXmlNodeMatcher isText()
    { return IS_TEXT; }
    
    public static IXmlNodeMatcher isElement()
    { return IS_ELEMENT; }
    
    /**
     * m2 is evaluated only when m1 returns true, so and(isElement(), nameEquals("a")) never checks
     * the name of a non-element.
     */
    public static IXmlNodeMatcher and(IXmlNodeMatcher m1, IXmlNodeMatcher m2)
    { return new AndMatcher(m1, m2); }
    
    /**
     * m2 is evaluated only when m1 returns false.
     */
    public static IXmlNodeMatcher or(IXmlNodeMatcher m1, IXmlNodeMatcher m2)
    { return new OrMatcher(m1, m2); }
    
    public static IXmlNodeMatcher nameEquals(String name)
    { return new NameMatcher(name); }
    
    public static IXmlNodeMatcher nameStartsWith(String prefix)
    { return new NamePrefixMatcher(prefix); }
    
    public static IXmlNodeMatcher hasAttributeValue(String name, String value)
    { return new AttributeValueMatcher(name, value); }
    
    // private matchers //
    
    static private class AndMatcher implements IXmlNodeMatcher
    {
        public AndMatcher(IXmlNodeMatcher m1, IXmlNodeMatcher m2)
        { this.m1 = m1; this.m2 = m2; }
        
        public boolean matchXmlNode(IXmlNode node)
        { return m1.matchXmlNode(node) && m2.matchXmlNode(node); }
        
        private IXmlNodeMatcher m1;
        private IXmlNodeMatcher m2;
    }
    
    static private class OrMatcher implements IXmlNodeMatcher
    {
        public OrMatcher(IXmlNodeMatcher m1, IXmlNodeMatcher m2)
        { this.m1 = m1; this.m2 = m2; }
        
        public boolean matchXmlNode(IXmlNode node)
        { return m1.matchXmlNode(node) || m2.matchXmlNode(node); }
        
        private IXmlNodeMatcher m1;
        private IXmlNodeMatcher m2;
    }
    
    static private class NameMatcher implements IXmlNodeMatcher
    {
        public NameMatcher(String name)
        { name_ = name; }
        
        /**
         * Calling equals on the stored name means a node whose name() is null simply fails to
         * match, while a null name passed to nameEquals throws on the first match.
         */
        public boolean matchXmlNode(IXmlNode node)
        { return name_.equals(node.name()); }
        
        private String name_;
    }
    
    static private class NamePrefixMatcher implements IXmlNodeMatcher
    {
        public NamePrefixMatcher(String prefix)
        { prefix_ = prefix; }
        
        /**
         * A null prefix or a null node name throws here; an empty prefix matches every node with a
         * non-null name.
         */
        public boolean matchXmlNode(IXmlNode node)
        { return node.name().startsWith(prefix_); }
        
        private String prefix_;
    }
    
    private static class AttributeValueMatcher implements IXmlNodeMatcher
    {
        private String name_;
        private String value_;
        
        public AttributeValueMatcher(String name, String value)
        {
            name_ = name;
            value_ = value;
        }
        
        public boolean matchXmlNode(IXmlNode node)
        {
            // Non-element nodes are rejected before the cast to XmlElementNode, which would
            // otherwise throw ClassCastException.
            if (!node.isElement()) return false;
            XmlElementNode elm = (XmlElementNode) node;
            // Calling equals on the expected value means a null result from attributeValue gives
            // false rather than an exception; a null expected value throws instead.
            return value_.equals(elm.attributeValue(name_));
        }
    }
}
