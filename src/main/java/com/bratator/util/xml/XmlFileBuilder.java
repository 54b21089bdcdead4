package com.bratator.util.xml;

import com.bratator.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Object for building xml documents.
 * The document tree grows along with walking across nodes.
 */
public class XmlFileBuilder {
    private Writer writer_;
    /**
     * Closing tags of open elements, innermost first: appendNode adds to the front, and close()
     * writes them front to back.
     */
    private LinkedList<String> elementTails_;

    /**
         * Creates builder with a root node.
         * @param file output file, where the XML document should be stored
         * @param rootNode root node of XML document
         * @throws java.io.IOException if there will be problems writing
         */
    public XmlFileBuilder(File file, XmlElementNode rootNode) throws IOException {
         // The root element is opened right away and stays open until closeNode() or close().
         writer_ = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
         elementTails_ = new LinkedList<String>();
         try {
             appendNode(rootNode);
         } catch (IOException e) {
             Streams.silentClose(writer_);
             throw e;
         }
         }

    /**
     * Closes writer and flushes its buffer with trailing tags.
     */
    public void close() throws IOException {
        try {
            for(Iterator tags = elementTails_.iterator(); tags.hasNext(); ) {
                writer_.write('\n');
                writer_.write((String) tags.next());
                }
        } finally {
            writer_.close();
        }
         }

    /**
     * Appends a new node and leaves it open until closeNode() or close().
     */
    public void appendNode(XmlElementNode node) throws IOException {
        writer_.write("\n"); // ... getting rid of indenting
        writer_.write('<' + node.name());

        Iterator attributes = node.attributes();
        while(attributes.hasNext()) {
            IXmlNode child = (IXmlNode)attributes.next();
            writer_.write(" ");
            child.write(writer_);
            }
        writer_.write(">");

        // write children immediatelly
        Iterator children =  node.children();
        while (children.hasNext()) {
            IXmlNode child = (IXmlNode)children.next();
            child.write(writer_);
            }

        // Only the closing tag is deferred; attributes and current children are already written,
        // so children added to node afterwards are never output.
        elementTails_.addFirst("</" + node.name() + '>');
        writer_.flush();
        }

    /**
     * Closes current node.
     * @throws java.io.IOException if there will be problems writing
     */
    public void closeNode() throws IOException {
        writer_.write('\n');
        // With no element open, getFirst throws NoSuchElementException.
        writer_.write(elementTails_.getFirst());
        elementTails_.removeFirst();
        writer_.flush();
        }

    /**
     * Appends node to an opened element
     */
    public void writeNode(XmlElementNode node) throws IOException {
        // Writes the complete node without registering a closing tag, so nothing is left open.
        node.write(writer_);
        }

}
