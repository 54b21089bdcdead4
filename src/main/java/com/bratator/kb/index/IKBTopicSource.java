/*
 * One topic handed to the indexer: title, url, content stream, start address adjuster, and a
 * system id used as the parser's base URI.
 */
package com.bratator.kb.index;

import com.bratator.kb.index.impl.StartAddressAdjuster;

import java.io.IOException;
import java.io.InputStream;

public interface IKBTopicSource {
    String getTitle();
    String getUrl();
    StartAddressAdjuster getAddress();
    InputStream getInputStream() throws IOException;
    String getSystemId();
}
