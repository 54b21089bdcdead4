/*
 * Receives topics found by a search and can signal cancellation.
 */
package com.bratator.kb.index;

import com.bratator.kb.ITopic;

public interface IKBTopicsCollector {
    boolean isCanceled() throws Exception;
    void addTopic(ITopic topic) throws Exception;
}
