package com.bratator.kb.index.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.ITopic;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBTopicsCollector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Searches over the sample's search.idx, which the build writes beside its pages.
 */
public class KBSearcherTest {
    private static List<ITopic> search(String text, IKBSearchProximity proximity) throws Exception {
        final List<ITopic> found = new ArrayList<ITopic>();
        KBSearcher searcher = new KBSearcher("examples/kb/search.idx");
        searcher.search(new KBSearchQuery(text, 1, proximity), new IKBTopicsCollector() {
            public boolean isCanceled() { return false; }
            public void addTopic(ITopic topic) { found.add(topic); }
        }, new IKBProgressMessenger() {
            public void setTotalTopicsCount(int count) {}
            public void incrementProgress() {}
        });
        searcher.close();
        return found;
    }

    @Test
    public void eachTopicKeepsItsOwnContexts() throws Exception {
        List<ITopic> found = search("pump", new PhraseProximity());
        assertTrue(found.get(0).getContexts().toString().contains("pressure"));
        assertTrue(found.get(2).getContexts().toString().contains("Stop the pump"));
    }
}
