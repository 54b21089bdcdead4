package com.bratator.util.xml;

/**
 * Predicate for XML node matching
 * 
 */
public interface IXmlNodeMatcher
{
    /**
     * Returns true when the node satisfies the predicate. Matchers combines several with and() and
     * or().
     */
    boolean matchXmlNode(IXmlNode node);
}
