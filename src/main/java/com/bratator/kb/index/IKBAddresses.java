/*
 * Exposes the address definitions as an iterable collection with a long count.
 */
package com.bratator.kb.index;

import com.bratator.kb.IAddressWithDefinitions;

public interface IKBAddresses extends Iterable<IAddressWithDefinitions> {
    long size();
}
