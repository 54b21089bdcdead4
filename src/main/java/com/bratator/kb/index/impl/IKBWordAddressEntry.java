/*
 * One word's presence at one address: the topic count, the topic ids, and a close.
 */
package com.bratator.kb.index.impl;

import com.bratator.util.IKbLongIterator;

import java.io.IOException;

public interface IKBWordAddressEntry {
    long getAddressId();
    long getTopicQuantity();
    IKbLongIterator topicIds();
    void close() throws IOException;
}
