/*
 * Indexing contract: set the addresses, index topics one by one, then write the result to disk.
 */
package com.bratator.kb.index;

public interface IKBIndexer {
    void setAddresses(IKBAddresses kbAddresses);
    void index(IKBTopicSource topic) throws Exception;
    void flushToDisk() throws Exception;
}
