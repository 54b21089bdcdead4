/*
 * Receives node, topic and navigation-item load notices. It steps to the next or previous item or
 * back from a branch, each move paired with a check, and reports the current node, topic and item.
 */
package com.bratator.kb;

public interface ISessionDispatcher {
    public void nodeLoaded(String nodeId);

    public void topicLoaded(String topicId, String itemIds);

    public void navigationItemLoaded(String itemId, String itemText);

    public void nextItem();

    public void previousItem();

    public boolean hasNextItem();

    public boolean hasPreviousItem();

    public void returnFromBranch();
    
    public boolean canReturnFromBranch();

    public IKbNode getCurrentNode();

    public IKbTopic getCurrentTopic();

    public String getCurrentItemId();
}
