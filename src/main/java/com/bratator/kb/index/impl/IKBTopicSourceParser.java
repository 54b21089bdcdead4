/*
 * Parses a topic stream and passes what it finds to the word collector set beforehand.
 */
package com.bratator.kb.index.impl;

import java.io.InputStream;

public interface IKBTopicSourceParser {
    void set(IKBWordCollector wordCollector);
    void parse(StartAddressAdjuster startAddressAdjuster, InputStream input, String baseUri)
        throws Exception;
}
