/*
 * Gives node classes their shared type tests and namespace storage. Each isX method compares the
 * subclass's type() code with one IXmlNode.Type constant. The three namespace fields are plain
 * storage that callers fill through the setters and read through the accessors.
 */
package com.bratator.util.xml;

public abstract class AbstractXmlNode implements IXmlNode
{
    /// content validators ///
    
    public boolean isRoot()
    { return type() == Type.ROOT; }
    
    public boolean isElement()
    { return type() == Type.ELEMENT; }
    
    public boolean isText()
    { return type() == Type.TEXT; }
    
    public boolean isAttribute()
    { return type() == Type.ATTRIBUTE; }
    
    public boolean isComment()
    { return type() == Type.COMMENT; }
    
    public boolean isCdata()
    { return type() == Type.CDATA; }
    
    public boolean isEntityReference()
    { return type() == Type.ENTITY_REF; }
    
    public boolean isProcessingInstruction()
    { return type() == Type.PI; }
    
    /// accessors ///
    
    public String namespaceUri()
    { return nameSpaceUri_; }
    
    public String localName()
    { return localName_; }
    
    public String namespaceAlias()
    { return namespaceAlias_; }
    
    /// mutators ///
    
    public void setNameSpaceUri(String uri)
    { nameSpaceUri_ = uri; }
    
    public void setLocalName(String localName)
    { localName_ = localName; }
    
    public void setNamespaceAlias(String alias)
    { namespaceAlias_ = alias; }
    
    /// construction ///
    
    protected AbstractXmlNode() {}
    
    /// namespace support ///
    
    private String nameSpaceUri_;
    /**
     * All three fields stay null until a setter runs, so a node that is never given namespace data
     * reports null for each.
     */
    private String localName_;
    private String namespaceAlias_;
}
