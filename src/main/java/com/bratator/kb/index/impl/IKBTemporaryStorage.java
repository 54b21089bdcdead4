/*
 * Scratch store for indexing: records each topic's word occurrences, then lists per word its
 * address entries with topic ids, before closing.
 */
package com.bratator.kb.index.impl;

import java.io.IOException;
import java.util.Collection;

public interface IKBTemporaryStorage {
    void close() throws IOException;
    void addWordOccurrences(long topicId, Collection occurrences) throws IOException;
    void enumerateWordAddressInfos(long wordId, Collection<IKBWordAddressEntry> addressInfos)
        throws Exception;
}
