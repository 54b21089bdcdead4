/*
 * In-memory temporary storage: a two-level map from word id to address id to a sorted set of topic
 * ids. addWordOccurrences files each occurrence under its word and address with the given topic
 * id, and enumerateWordAddressInfos wraps each address of a word in an entry that iterates its
 * topic ids in ascending order. close does nothing, and the entries need no closing either.
 */
package com.bratator.kb.index.impl;

import com.bratator.util.IKbLongIterator;
import com.bratator.util.ILongIterator;
import com.bratator.util.LongMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class KBMemoryTemporaryStorage implements IKBTemporaryStorage {
    private LongMap<LongMap<SortedSet<Long>>> map_
        = new LongMap<LongMap<SortedSet<Long>>>();

    public void close() {
    }

    public void addWordOccurrences(long topicId, Collection wordOccurrences) {
        Iterator i = wordOccurrences.iterator();
        while (i.hasNext()) {
            WordOccurrence occurrence = (WordOccurrence)i.next();
            addRecord(occurrence.getWordId(), occurrence.getAddressId(), topicId);
        }
    }

    public void enumerateWordAddressInfos(long wordId, Collection<IKBWordAddressEntry> entries) {
        // The word id must have at least one recorded occurrence, since get returns null for an
        // unknown key, as addRecord's checks rely on.
        LongMap<SortedSet<Long>> map = map_.get(wordId);
        ILongIterator i = map.keyIterator();
        while (i.hasNext()) {
            long addressId = i.next();
            entries.add(new WordAddressEntry(addressId, map.get(addressId)));
        }
    }

    private void addRecord(long wordId, long addressId, long topicId) {
        LongMap<SortedSet<Long>> map = map_.get(wordId);
        // The inner map and set are created on the first occurrence of a word or of an address for
        // that word.
        if (map == null) {
            map_.put(wordId, map = new LongMap<SortedSet<Long>>());
        }
        SortedSet<Long> topicIds = map.get(addressId);
        if (topicIds == null) {
            map.put(addressId, topicIds = new TreeSet<Long>());
        }
        // The set drops duplicates and keeps order: topics 7, 3, 7 are stored as 3, 7.
        topicIds.add(topicId);
    }

    private static class WordAddressEntry implements IKBWordAddressEntry {
        private long addressId_;
        /**
         * Shares the set held in the storage map rather than a copy.
         */
        private SortedSet<Long> topicIds_;

        private WordAddressEntry(long addressId, SortedSet<Long> topicIds) {
            addressId_ = addressId;
            topicIds_ = topicIds;
        }

        public long getAddressId() {
            return addressId_;
        }

        public long getTopicQuantity() {
            // Counts distinct topics, which equals how many ids topicIds yields.
            return topicIds_.size();
        }

        public IKbLongIterator topicIds() {
            return new TopicIdIterator(topicIds_.iterator());
        }

        public void close() {
        }
    }

    /**
     * Unboxes the Long values for the primitive long iterator; removal is not supported.
     */
    private static class TopicIdIterator implements IKbLongIterator {
        private Iterator<Long> i_;

        public TopicIdIterator(Iterator<Long> i) {
            i_ = i;
        }

        public boolean hasNext() {
            return i_.hasNext();
        }

        public long next() {
            return i_.next().longValue();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
