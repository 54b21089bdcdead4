/*
 * A tree node whose children and topics come as raw Enumerations, with front topics kept apart
 * from regular topics, plus first and last accessors.
 */
package com.bratator.kb;

import java.util.Enumeration;

public interface IKbNode extends IKbItem {
    public Enumeration getChildren();
    public IKbTopic getFirstTopic();
    public IKbTopic getLastTopic();
    public Enumeration getTopics();
    public Enumeration getFrontTopics();
    public IKbNode getLastChild();
    public IKbNode getFirstChild();
}
