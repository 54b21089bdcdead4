/*
 * Opens the content stream of a topic identified by its system id.
 */
package com.bratator.kb.index;

import java.io.IOException;
import java.io.InputStream;

public interface IKBTopicGetter {
    InputStream getTopicInputStream(String systemId) throws IOException;
}
