/*
 * An item in the KB tree with an id, name, title, named properties, sibling links and its parent
 * node.
 */
package com.bratator.kb;

public interface IKbItem {
    public IKbItem getNext();
    public IKbItem getPrevious();
    public String getId();
    public String getName();
    public String getProperty(String name);
    public String getTitle();
    public IKbNode getParentNode();
}
