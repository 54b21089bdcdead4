/*
 * Keeps an append-only list of topics built from topic sources. Each topic gets a 1-based id equal
 * to its position in the list. Title and URL are read from the source on each call. Contexts and
 * target id are mutable slots that a search fills in.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.ITopic;
import com.bratator.kb.index.IKBTopicSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class KBTopics implements IKBTopics {

    public long size() {
        return topics_.size();
    }

    public Iterator iterator() {
        return topics_.iterator();
    }

    public long add(IKBTopicSource source) {
        // Nothing is ever removed from the list, so size()+1 gives unique ids: the first topic is
        // 1, the second 2.
        Topic topic = new Topic(topics_.size() + 1, source);
        topics_.add(topic);
        return topic.getId();
    }

    private static class Topic implements ITopic {

        private Topic(long id, IKBTopicSource source) {
            id_ = id;
            source_ = source;
        }

        public long getId() {
            return id_;
        }

        public String getTitle() {
            return source_.getTitle();
        }

        /**
         * Delegates on every call, so it reflects the source's current URL rather than a copy.
         */
        public String getUrl() {
            return source_.getUrl();
        }

        /**
         * The vector is kept as given, not copied; KBSearcher passes a fresh copy for this reason.
         */
        public void setContexts(Vector contexts) {
            contexts_ = contexts;
        }

        public void setTargetId(String id) {
            targetId_ = id;
        }

        public String getTargetId() {
            return targetId_;
        }

        public Vector getContexts() {
            return contexts_;
        }

        private long id_;
        private IKBTopicSource source_;
        private Vector contexts_;
        private String targetId_;
    }

    private List topics_ = new ArrayList();
}
