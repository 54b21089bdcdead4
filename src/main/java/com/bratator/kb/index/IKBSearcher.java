/*
 * Read side of the index: lists addresses, runs a query that feeds topics to a collector with
 * progress, reports which words exist, and closes.
 */
package com.bratator.kb.index;

import java.io.IOException;
import java.util.Vector;

public interface IKBSearcher {
    void enumerateAddresses(Vector addresses) throws Exception;
    void search(IKBSearchQuery query, IKBTopicsCollector collector,
                IKBProgressMessenger pm) throws Exception;
    void close() throws IOException;
    Vector getExistingWords(Vector suspicious) throws Exception;
}
