/*
 * The entry point to the KB tree: the root, node and topic lookup by id or URL, and the start and
 * end topics.
 */
package com.bratator.kb;

public interface IKbNavigator {
    public IKbNode getRootNode();

    public IKbNode getNodeById(String id);

    public IKbTopic getTopicById(String topicId);

    public IKbTopic getTopicByUrl(String url);

    public IKbTopic getStartTopic();

    public IKbTopic getEndTopic();
}
