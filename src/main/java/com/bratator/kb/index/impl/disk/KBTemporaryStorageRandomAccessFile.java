/*
 * Random-access reader used for binary search over a sorted record file: callers seek to a byte
 * offset that is a multiple of recordSize, then read one record.
 */
package com.bratator.kb.index.impl.disk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class KBTemporaryStorageRandomAccessFile
{
	public KBTemporaryStorageRandomAccessFile(File file)
		throws FileNotFoundException
	{
		file_ = new RandomAccessFile(file, "r");
	}

	public void close() throws IOException
	{
		file_.close();
	}

	public void seek(long pos) throws IOException
	{
		file_.seek(pos);
	}

	// three ids of two bytes each
	public long recordSize()
	{
		return 6;
	}

	public KBDiskRecord readRecord() throws IOException
	{
		long wordId = readId();
		long addressId = readId();
		long topicId = readId();
		return new KBDiskRecord( wordId, addressId, topicId );
	}

	private long readId() throws IOException
	{
		int ch1 = file_.read();
		int ch2 = file_.read();
		// Returns -1 if either byte lies past the end of the file, so a record read there is
		// empty; otherwise it returns a big-endian value from 0 to 65535.
		if ( ( ch1 | ch2 ) < 0 )
			return -1;
		return (ch1 << 8) + (ch2 << 0);
	}


	private RandomAccessFile file_;
}
