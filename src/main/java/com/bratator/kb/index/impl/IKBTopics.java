/*
 * Topic registry whose add returns the id the indexer uses for that topic.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.index.IKBTopicSource;

import java.util.Iterator;

public interface IKBTopics {
    long size();
    Iterator iterator();
    long add(IKBTopicSource topic);
}
