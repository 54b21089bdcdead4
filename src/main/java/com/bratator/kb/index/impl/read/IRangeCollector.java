/*
 * Declares how query texts and an address id become id ranges.
 */
package com.bratator.kb.index.impl.read;

import java.util.Vector;

public interface IRangeCollector {

	public Vector collectRanges(long addressId, Vector texts)
			throws Exception;

}
