/*
 * Stand-in for com.bratator.publishing.IETMSearch, an outside search library that cannot be had.
 * Written from IetmSearchServlet's calls: it searches the manual's own search.idx (in the folder
 * ietmPath) with the project's KBSearcher, over the "All Content" address: search finds the
 * query as a phrase and returns the hits with their contexts, search_multi counts the hits of each
 * query, suggestSimilar returns the index's words nearest to the given one.
 */
package com.bratator.publishing;

import com.bratator.kb.FakeTopic;
import com.bratator.kb.IAddress;
import com.bratator.kb.IWord;
import com.bratator.kb.ITopic;
import com.bratator.kb.applet.search.ISearchHandler;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBTopicsCollector;
import com.bratator.kb.index.impl.KBSearchQuery;
import com.bratator.kb.index.impl.KBSearcher;
import com.bratator.kb.index.impl.PhraseProximity;
import com.bratator.kb.index.impl.read.ReadKBIndexFile;
import com.bratator.kb.search.cs.KbSearchException;
import com.bratator.kb.search.cs.MultiSearchResult;
import com.bratator.kb.search.cs.SearchResult;
import com.bratator.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class IETMSearch {
    private static final String ALL_CONTENT = "All Content";

    private final File index_;
    private final Logger logger_;

    public IETMSearch(String ietmPath, Logger logger) throws IOException {
        index_ = new File(ietmPath, "search.idx");
        if (!index_.isFile()) {
            throw new FileNotFoundException(index_.getPath());
        }
        logger_ = logger;
    }

    public ISearchHandler getSearchHandler() {
        return new Handler();
    }

    private class Handler implements ISearchHandler {
        private KBSearcher searcher_;

        public List<SearchResult> search(String query) throws KbSearchException {
            List<SearchResult> results = new ArrayList<SearchResult>();
            for (ITopic topic : find(query, new PhraseProximity())) {
                List<String> contexts = new ArrayList<String>();
                for (Object context : topic.getContexts()) {
                    contexts.add((String)context);
                }
                try {
                    results.add(new SearchResult(topic.getTitle(), topic.getUrl(), contexts, topic.getTargetId()));
                } catch (Exception e) {
                    throw failed(e);
                }
            }
            return results;
        }

        // counts as the helper applet's search_multi: phrase, not whole words only
        public List<MultiSearchResult> search_multi(List<String> queries) throws KbSearchException {
            List<MultiSearchResult> results = new ArrayList<MultiSearchResult>();
            for (String query : queries) {
                results.add(new MultiSearchResult(query, find(query, new PhraseProximity(false)).size()));
            }
            return results;
        }

        // the index's words within half the word's length in edits, nearest first
        public List<String> suggestSimilar(String word, int maxSuggestions) throws KbSearchException {
            TreeMap<String, Integer> near = new TreeMap<String, Integer>();
            try {
                ReadKBIndexFile file = ReadKBIndexFile.create(index_.getPath());
                try {
                    Vector words = new Vector();
                    file.enumerateWords(words);
                    for (Object w : words) {
                        String text = ((IWord)w).getText();
                        int distance = distance(word.toLowerCase(), text);
                        if (distance > 0 && distance <= word.length() / 2) {
                            near.put(text, distance);
                        }
                    }
                } finally {
                    file.close();
                }
            } catch (Exception e) {
                throw failed(e);
            }
            List<String> result = new ArrayList<String>(near.keySet());
            result.sort(Comparator.comparing(near::get));
            return result.subList(0, Math.min(maxSuggestions, result.size()));
        }

        public void clean() {
            try {
                if (searcher_ != null) {
                    searcher_.close();
                }
            } catch (IOException e) {
                logger_.warning("cannot close " + index_ + ": " + e);
            }
            searcher_ = null;
        }

        private List<ITopic> find(String query, IKBSearchProximity proximity) throws KbSearchException {
            final List<ITopic> topics = new ArrayList<ITopic>();
            try {
                if (searcher_ == null) {
                    searcher_ = new KBSearcher(index_);
                }
                Vector addresses = new Vector();
                searcher_.enumerateAddresses(addresses);
                long addressId = 0;
                for (Object a : addresses) {
                    if (ALL_CONTENT.equals(((IAddress)a).getTitle())) {
                        addressId = ((IAddress)a).getId();
                    }
                }
                class Collector implements IKBTopicsCollector, IKBProgressMessenger {
                    public boolean isCanceled() { return false; }
                    public void addTopic(ITopic topic) {
                        if (!(topic instanceof FakeTopic)) {
                            topics.add(topic);
                        }
                    }
                    public void setTotalTopicsCount(int count) {}
                    public void incrementProgress() {}
                }
                Collector collector = new Collector();
                searcher_.search(new KBSearchQuery(query, addressId, proximity), collector, collector);
            } catch (Exception e) {
                throw failed(e);
            }
            logger_.fine(index_ + ": " + topics.size() + " topics for '" + query + "'");
            return topics;
        }

        private KbSearchException failed(Exception e) {
            logger_.warning("search in " + index_ + " failed: " + e);
            return new KbSearchException(String.valueOf(e));
        }
    }

    // Levenshtein distance
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
                    diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
