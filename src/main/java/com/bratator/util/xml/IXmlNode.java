/*
 * Defines the contract every XML node type meets: an int type code, a name and value, namespace
 * parts, cloning, and writing to a Writer. accept is the entry point for a visitor, which has one
 * visit method per concrete node class.
 */
package com.bratator.util.xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * General interface for presenting XML data
 * 
 */
public interface IXmlNode extends Serializable
{
    /// types ///
    
    public interface Type
    {
        /**
         * ROOT is 0x08 and the others run from 0x01 to 0x07, so all eight codes are distinct and a
         * switch on type() can tell them apart.
         */
        int ROOT       = 0x08;
        int TEXT       = 0x01;
        int ELEMENT    = 0x02;
        int PI         = 0x03;
        int COMMENT    = 0x04;
        int ATTRIBUTE  = 0x05;
        int ENTITY_REF = 0x06;
        int CDATA      = 0x07;
    }
    
    /// interface ///
    
    int type();
    
    String name();
    
    String value();
    
    void accept(IVisitor visitor) throws Exception;
    
    String localName();
    
    String namespaceUri();
    
    String namespaceAlias();
    
    IXmlNode clone(boolean deep);
    
    boolean isRoot();
    
    boolean isElement();
    
    boolean isText();
    
    boolean isAttribute();
    
    boolean isComment();
    
    boolean isCdata();
    
    boolean isEntityReference();
    
    boolean isProcessingInstruction();
    
    /**
     * Write node (and its children if any) to a writer.
     */
    void write(Writer out) throws IOException;
    
    /// inner classes ///
    
    public interface IVisitor
    {
        /**
         * There is no visit method for ROOT; the seven methods correspond to the seven other type
         * codes.
         */
        void visitTextNode(XmlTextNode node) throws Exception;
        
        void visitElementNode(XmlElementNode node) throws Exception;
        
        void visitAttributeNode(XmlAttributeNode node) throws Exception;
        
        void visitEntityRefNode(XmlEntityRefNode node) throws Exception;
        
        void visitCommentNode(XmlCommentNode node) throws Exception;
        
        void visitCdataNode(XmlCdataNode node) throws Exception;
        
        void visitPiNode(XmlPiNode node) throws Exception;
    }
}
