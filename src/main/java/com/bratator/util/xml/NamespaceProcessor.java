package com.bratator.util.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Collects and resolves namespaces defined via "xmlns" and "xmlns:&lt;alias&gt;"
 * attributes declared in an element node.
 * 
 * After processing the namespace information from element nodes is added
 * to all child element and attribute nodes.
 * 
 */
class NamespaceProcessor implements Xpp3XmlLoader.INamespaceHandler
{
    /**
     * By default attributes are resolved like elements.
     */
    public NamespaceProcessor()
    { this(false); }
    
    /**
     * @param w3orgAttributeProcessing
     *   - true:
     *         attributes without an alias get no namespace information.
     *   - false:
     *         attributes are resolved like elements, so attributes without
     *         an alias get the default namespace.
     */
    public NamespaceProcessor(boolean w3orgAttributeProcessing)
    { w3orgAttributeProcessing_ = w3orgAttributeProcessing; }
    
    public void enterElement(XmlElementNode element)
    {
        // Declarations are pushed before injection so that an element's own xmlns attributes
        // already apply to its own name and attributes.
        definedNamespaces_.push(collectNamespaces(element));
        injectNamespaces(element);
    }
    
    /**
     * Must pair with enterElement for the same element, or later lookups search the wrong scopes.
     */
    public void exitElement(XmlElementNode element)
    { definedNamespaces_.pop(); }
    
    protected Map<String, String> collectNamespaces(XmlElementNode elem)
    {
        Map<String, String> nsmap = new HashMap<String, String>();
        
        for (XmlAttributeNode attr : elem.getAttributes())
        {
            // map each declared alias (null for the default namespace) to its uri
            String name = attr.name();
            if (name.startsWith("xmlns"))
            {
                // A bare "xmlns" maps to the null key, which HashMap allows. "xmlns:p" maps under
                // "p".
                String alias = name.equals("xmlns") ? null
                    : name.substring("xmlns:".length());
                String uri = attr.value();
                nsmap.put(alias, uri);
            }
        }
        
        return nsmap;
    }
    
    protected void injectNamespaces(XmlElementNode elm)
    {
        injectNodeNamespaces(elm);
        for (XmlAttributeNode attr : elm.getAttributes())
            injectNodeNamespaces(attr);
    }
    
    protected void injectNodeNamespaces(AbstractXmlNode node)
    {
        String name = node.name();
        String alias = null;
        String uri = null;
        String localName = name;

        // Splits at the first colon. "a:b" gives alias "a" and local name "b". A name with no
        // colon keeps alias null, which looks up the default namespace.
        int index = name.indexOf(":");
        if (index >= 0)
        {
            localName = name.substring(index + 1);
            alias = name.substring(0, index);
        }
        
        uri = findNamespace(alias);
        
        // inject namespace info if found
        if (uri != null)
        {
            // see if any attempt shall be performed for the attribute
            if (node.isAttribute() && w3orgAttributeProcessing_)
            {
                // attributes without alias belong to no name space
                if (alias == null)
                    return;
            }
            
            // When no uri is found, none of the node's namespace fields are touched.
            node.setLocalName(localName);
            node.setNameSpaceUri(uri);
            node.setNamespaceAlias(alias);
        }
    }
    
    protected String findNamespace(String alias)
    {
        int index = definedNamespaces_.size();
        // Searches from the innermost scope outwards, so a nearer declaration of the same alias
        // shadows an outer one.
        while (--index >= 0)
        {
            Map<String, String> map = definedNamespaces_.get(index);
            String uri = map.get(alias);
            if (uri != null)
                return uri;
        }
        
        return null;
    }
    
    private final boolean w3orgAttributeProcessing_;
    /**
     * Holds one map per currently entered element, with the innermost on top.
     */
    protected Stack<Map<String, String>> definedNamespaces_ = new Stack<Map<String, String>>();

}
