/*
 * Reads a record file with one record of lookahead, so the merger can order tapes by their head
 * record. The constructor primes the head, and once the file is exhausted the head is an empty
 * record.
 */
package com.bratator.kb.index.impl.disk;

import java.io.File;
import java.io.IOException;

class KBDiskTape extends KBTemporaryStorageReadFile
{
	public KBDiskTape(File file) throws IOException
	{
		super(file);
		popHeadValue();
	}

	public KBDiskRecord getHeadValue()
	{
		return cursor_;
	}

	// returns current value and move to next
	public KBDiskRecord popHeadValue() throws IOException
	{
		KBDiskRecord res = cursor_;
		cursor_ = readRecord();
		return res;
	}


	private KBDiskRecord cursor_;
}
