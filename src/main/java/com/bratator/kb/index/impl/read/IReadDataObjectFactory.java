/*
 * Builds the typed object for a dictionary entry's pointer and id.
 */
package com.bratator.kb.index.impl.read;

interface IReadDataObjectFactory {

	public ReadDataObject createDataObject(ReadKBIndexFile file,
			long pointer, long id);
}
