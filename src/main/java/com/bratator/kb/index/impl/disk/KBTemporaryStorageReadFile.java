/*
 * Sequential buffered reader for the record format, returning an empty record with -1 ids once the
 * data runs out; KBDiskTape and the sorter read tapes through it.
 */
package com.bratator.kb.index.impl.disk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class KBTemporaryStorageReadFile
{
	public KBTemporaryStorageReadFile(File file) throws FileNotFoundException
	{
		this.file_ = file;
		this.in_ = new BufferedInputStream(new FileInputStream(file),
										   BUFFER_SIZE);
	}

	public void delete()
	{
		file_.delete();
	}
	
	public void close() throws IOException
	{
		in_.close();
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
		int ch1 = in_.read();
		int ch2 = in_.read();
		// read returns -1 at end of stream, so the OR is negative when either byte is missing; the
		// bytes 1 and 44 give 256 + 44 = 300.
		if ( ( ch1 | ch2 ) < 0 )
			return -1;
		return (ch1 << 8) + (ch2 << 0);
	}


	private static final int BUFFER_SIZE = 32 * 1024;
	private File file_;
	private InputStream in_;
}
