package com.bratator.util.xml;

import com.bratator.util.SsfStack;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * A simple iterator that recursively iterates through all nodes of some certain tree of IXmlNode.
 * This iterator supports remove() operation (as specified in Iterator javadoc)
 */
public class XmlNodeIterator implements Iterator<IXmlNode> {
    private IXmlNodeMatcher matcher_;
    private SsfStack<Iterator<IXmlNode>> stack_;
    private IXmlNode next_;
    /**
     * True once next_ holds the upcoming match; next() clears it, so the following hasNext() or
     * next() searches further.
     */
    private boolean read_ = true;
    /**
     * Child iterator that produced the last match; remove() deletes through it. After only the
     * root was returned it is still null and remove() throws NoSuchElementException.
     */
    private Iterator lastIter_;

    /**
     * Creates iterator for selecting all nodes from subtree
     * And from that root that is specified in constructor.
     * @param node root node
     */
    public XmlNodeIterator(IXmlNode node) {
        this(node, Matchers.ALL);
        }

    /**
     * Creates iterator for selecting nodes from subtree
     * And from root that is specified in constructor.
     * @param node root node
     * @param matcher specifies, what kind from node should be
     * returned by iterator
     */
    public XmlNodeIterator(IXmlNode node, IXmlNodeMatcher matcher) {
        matcher_ = matcher;
        stack_ = new SsfStack<Iterator<IXmlNode>>();
        if(node.type() == IXmlNode.Type.ELEMENT) {
            stack_.push(((XmlElementNode)node).children());
            }

        // A matching root is returned first; its children are already on the stack.
        if(matcher.matchXmlNode(node)) {
            next_ = node;
            }
        else {
            // load first node into memory
            findNext();
            }
        }

    public boolean hasNext() {
        if(!read_) {
            findNext();
            }

        return next_ != null;
        }

    public IXmlNode next() {
        return nextNode();
        }

   /**
    * Returns next node in iterator.
    */
   public IXmlNode nextNode() {
        if(!read_) {
            findNext();
            }

        read_ = false;

        // At the end of the walk this is null, not a NoSuchElementException.
        return next_;
        }

    public void remove() {
        // remove() works only between next() and the following hasNext(), because hasNext() moves
        // lastIter_ to the next match.
        if(read_) {
            throw new IllegalStateException();
            }

        if(lastIter_ != null) {
            lastIter_.remove();
            if(next_ != null && next_.type() == IXmlNode.Type.ELEMENT) {
                // drop the removed element's children iterator
                stack_.pop();
                }
            }
        else {
            throw new NoSuchElementException();
            }
        }

    /**
     * Reads next element into memory.
     * Sets field next_ and read_ flag, to be able to support hasNext() method.
     */
    private void findNext() {
        read_ = true;
        next_ = null;

        while(!stack_.isEmpty()) {
            Iterator<IXmlNode> iter = stack_.peek();
            while(true) {
                if(!iter.hasNext()) {
                    stack_.pop();
                    break;
                    }

                IXmlNode node = iter.next();
                if(node == null) {
                    // invalid nodes cannot be the cases of match, thus ignored
                    continue;
                    }
                
                if(matcher_.matchXmlNode(node)) {
                    lastIter_ = iter;
                    next_ = node;
                    }
                // A matching element's children are pushed before returning, so the walk is
                // depth-first with each parent before its children.
                if(node.type() == IXmlNode.Type.ELEMENT) {
                    stack_.push(((XmlElementNode)node).children());
                    if(next_ == null) {
                        // nothing found yet, descend into the children
                        break;
                        }
                    }
                if(next_ != null) {
                    // we have found node, return it
                    return;
                    }
                }
            }
        }

}
