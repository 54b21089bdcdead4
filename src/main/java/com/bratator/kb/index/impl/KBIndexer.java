/*
 * Builds the search index in two phases. While indexing, each topic is registered for an id, its
 * stream is parsed with a word collector that gathers word/address occurrences into a set, and the
 * set is stored with the topic id in a temporary storage created from the same path as the index
 * file. flushToDisk then writes the topic, address and word dictionaries, in that order, pulling
 * each word's address entries and topic ids from the temporary storage, and closes storage and
 * file. setAddresses must be called before index, since each word collector is built from the
 * addresses.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.IWord;
import com.bratator.kb.index.IKBAddresses;
import com.bratator.kb.index.IKBIndexer;
import com.bratator.kb.index.IKBTopicSource;
import com.bratator.kb.index.impl.disk.KBDiskTemporaryStorage;
import com.bratator.kb.index.impl.write.WriteKBIndexFile;
import com.bratator.kb.index.impl.xml.KBXmlTopicSourceParser;
import com.bratator.util.IKbLongIterator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class KBIndexer implements IKBIndexer {
    private WriteKBIndexFile file_;
    private IKBTopics topics_;
    private IKBAddresses addresses_;
    private IKBWords words_;
    private IKBTemporaryStorage storage_;
    private IKBTopicSourceParser parser_;

    public KBIndexer(String filePath) throws Exception {
        // Index file and temporary storage are both opened from the same path; flushToDisk closes
        // both.
        file_ = WriteKBIndexFile.create(filePath);
        topics_ = new KBTopics();
        words_ = new KBWords();
        parser_ = new KBXmlTopicSourceParser();
        storage_ = KBDiskTemporaryStorage.create(filePath);
    }

    public void setAddresses(IKBAddresses addresses) {
        addresses_ = addresses;
    }

    public void index(IKBTopicSource source) throws Exception {
        // The topic is registered before parsing so its id is known; a topic without a stream
        // still gets an id and stores an empty occurrence set.
        long topicId = topics_.add(source);
        Collection wordOccurrences = indexInputStream(source);
        storage_.addWordOccurrences(topicId, wordOccurrences);
    }

    /**
     * 1. Создать таблицу тем
     * 2. Создать таблицу адресов
     * 3. Создать словарь. Для каждого слова создать его запись в сл.
     *    - Создать запись о слове
     *    - Получить идентификатор слова
     *    - Получить записи о слове =>
     *      - Создать запись для слова в файле записей о привязке слова к адресу
     *        - Создать запись привязки слова к адресу
     *        - for all topic ids => add topic id to the newly record
     *      - Закрыть запись в файле записей
     *
     * @throws Exception  General error
     */
    public void flushToDisk() throws Exception {
        try {
            // Dictionaries are written in this order, each started with its count and finished
            // after its items.
            flushTopics();
            flushAddresses();
            flushWords();
        } finally {
            // Nested finally blocks close the file even if closing the storage throws, and both
            // run after a failed flush too.
            try {
                storage_.close();
            } finally {
                file_.close();
            }
        }
    }

    private Collection<WordOccurrence> indexInputStream(IKBTopicSource topic) throws Exception {
        InputStream in = topic.getInputStream();
        if (in != null) {
            try {
                // Occurrences for this topic only; the caller stores them together with the topic
                // id.
                Set<WordOccurrence> res = new HashSet<WordOccurrence>();
                KBWordCollector collector
                    = new KBWordCollector(words_, addresses_, res);
                // The single parser is reused, so its collector is replaced for each topic before
                // parsing.
                parser_.set(collector);
                // The topic's system id serves as the base URI for the parser.
                parser_.parse(topic.getAddress(), in, topic.getSystemId());
                return res;
            } finally {
                // The stream is closed here even when parsing fails.
                in.close();
            }
        } else {
            return Collections.emptySet();
        }
    }

    private void flushTopics() throws Exception {
        // The count is written first; topics follow in the registry's iteration order.
        file_.createTopicDictionary(topics_.size());
        Iterator i = topics_.iterator();
        while (i.hasNext()) {
            file_.addTopic((ITopic)i.next());
        }
        file_.finishTopicDictionary();
    }

    private void flushAddresses() throws Exception {
        file_.createAddressDictionary(addresses_.size());
        Iterator i = addresses_.iterator();
        while (i.hasNext()) {
            file_.addAddress((IAddress)i.next());
        }
        file_.finishAddressDictionary();
    }

    private void flushWords() throws Exception {
        file_.createWordDictionary(words_.size());
        Iterator i = words_.iterator();
        while (i.hasNext()) {
            IWord word = (IWord) i.next();
            long wordId = word.getId();
            // temporary storage
            Collection entries = new ArrayList();
            // Entries are gathered first because addWord needs the number of address entries for
            // this word before they are written.
            storage_.enumerateWordAddressInfos(wordId, entries);
            // words file
            file_.addWord(word, entries.size());
            // word address entries file
            Iterator j = entries.iterator();
            while (j.hasNext()) {
                IKBWordAddressEntry entry = (IKBWordAddressEntry) j.next();
                try {
                    // Each entry writes its address id and topic count, then each topic id; a word
                    // at address 1 in topics 3 and 7 yields entry (1, 2) followed by 3 and 7.
                    file_.createWordAddressEntry(entry.getAddressId(), entry.getTopicQuantity());
                    IKbLongIterator k = entry.topicIds();
                    while (k.hasNext()) {
                        file_.addTopicToAddressEntry(k.next());
                    }
                } finally {
                    // Each entry is closed even if writing it fails.
                    entry.close();
                }
            }
        }
        file_.finishWordDictionary();
    }
}
