/*
 * Buffered writer for the record format: each record is three ids, each stored as two bytes, high
 * byte first, and bytes may sit in the 32 KiB buffer until close.
 */
package com.bratator.kb.index.impl.disk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class KBTemporaryStorageWriteFile
{
	public KBTemporaryStorageWriteFile(File file) throws FileNotFoundException
	{
		out_ = new BufferedOutputStream(new FileOutputStream(file),
										BUFFER_SIZE);
	}

	public void close() throws IOException
	{
		out_.close();
	}

	public void writeRecord(KBDiskRecord record) throws IOException
	{
		writeRecord(record.getWordId(),
					record.getAddressId(),
					record.getTopicId());
	}

	public void writeRecord(long wordId, long addressId, long topicId )
		throws IOException
	{
		writeId(wordId);
		writeId(addressId);
		writeId(topicId);
	}

	private void writeId(long v) throws IOException
	{
		// Only the low 16 bits are stored: 300 becomes the bytes 1 and 44, and any higher bits are
		// dropped.
		out_.write((byte)((v >>> 8) & 0xFF));
		out_.write((byte)((v >>> 0) & 0xFF));
	}


	private static final int BUFFER_SIZE = 32 * 1024;
	private OutputStream out_;

}
