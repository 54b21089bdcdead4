package com.bratator.util.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * IVisitor that dumps nodes recursively, but does NOT dump text content.
 */
public class XmlNodeElementsDumper implements IXmlNode.IVisitor {
    private Writer writer_;
    
    public XmlNodeElementsDumper(Writer writer) {
      writer_ = writer;
      }

   public void visitElementNode(XmlElementNode node) throws Exception {
        // tag name
        writer_.write('<' + node.name());

        // write attributes
        Iterator i =  node.attributes();
        while(i.hasNext()) {
            IXmlNode child = (IXmlNode)i.next();
            writer_.write(" ");
            // Attributes go through visitAttributeNode, which writes each node unchanged.
            child.accept(this);
            }

        // if there are no children
        // then close the node
        Iterator children = node.childElements();
        // Only child elements count, so an element holding just text or comments is written as a
        // self-closing tag.
        if(children.hasNext()) {
            writer_.write(">");
            }
        else {
            writer_.write("/>");
            writer_.flush();
            return;
            }

        // traverse over all child elements
        while(children.hasNext()) {
            XmlElementNode elementNode = (XmlElementNode)children.next();
            elementNode.accept(this);
            }
            
        // closing
        writer_.write("</" + node.name() + '>');
        writer_.flush();
        }

   public void visitAttributeNode(XmlAttributeNode node) throws IOException {
        node.write(writer_);
        }

   /**
    * Text, entity, PI, comment and CDATA nodes produce no output, which is how text content is
    * left out of the dump.
    */
   public void visitTextNode(XmlTextNode node) {
       // doing nothing
       }
    
   public void visitEntityRefNode(XmlEntityRefNode node) {
       // doing nothing
       }

   public void visitPiNode(XmlPiNode node) {
       // doing nothing
       }

   public void visitCommentNode(XmlCommentNode node) {
       // doing nothing
        }
    
    public void visitCdataNode(XmlCdataNode node) {
        // doing nothing
    }
}
