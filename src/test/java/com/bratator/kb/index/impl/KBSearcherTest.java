/*
 * Runs KBSearcher directly over a search.idx file and gathers every reported topic through an
 * anonymous collector and a no-op progress messenger. One test checks that hits keep their own
 * contexts. The other searches a copy of the index whose folder holds only one of its pages and
 * expects topics without a page to be left out.
 */
package com.bratator.kb.index.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.ITopic;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBTopicsCollector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Searches over the sample's search.idx, which the build writes beside its pages.
 */
public class KBSearcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens a searcher on the index path, searches under address id 1 with the given proximity,
     * and closes it; the collector never cancels, so all reported topics are returned in the order
     * the searcher gave them.
     */
    private static List<ITopic> search(String index, String text, IKBSearchProximity proximity) throws Exception {
        final List<ITopic> found = new ArrayList<ITopic>();
        KBSearcher searcher = new KBSearcher(index);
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
        List<ITopic> found = search("examples/kb/search.idx", "pump", new PhraseProximity());
        // The first and third hits for "pump" must carry different context text, so contexts are
        // not shared between topics.
        assertTrue(found.get(0).getContexts().toString().contains("pressure"));
        assertTrue(found.get(2).getContexts().toString().contains("Stop the pump"));
    }

    @Test
    public void topicsWhosePagesAreMissingAreSkipped() throws Exception {
        Path kb = tmp.getRoot().toPath();
        // Only the index and topics/filter.htm are copied; every other page the index names is
        // absent.
        Files.copy(Paths.get("examples/kb/search.idx"), kb.resolve("search.idx"));
        Files.createDirectories(kb.resolve("topics"));
        Files.copy(Paths.get("examples/kb/topics/filter.htm"), kb.resolve("topics/filter.htm"));
        List<ITopic> found = search(new File(kb.toFile(), "search.idx").getPath(), "filter", new PhraseProximity());
        assertEquals("topics/filter.htm", found.get(0).getUrl());
        // The sample's other pages that hold "filter" have no file here, so filter.htm must be the
        // sole result.
        assertEquals(1, found.size());
    }
}
