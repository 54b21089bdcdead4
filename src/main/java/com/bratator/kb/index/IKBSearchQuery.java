/*
 * Search request: an address id, a proximity strategy, and the query's words and subwords.
 */
package com.bratator.kb.index;

import java.util.Vector;

public interface IKBSearchQuery {
    long getAddressId();
    IKBSearchProximity getProximity();
    Vector enumerateWords();
    Vector enumerateSubwords();
}
