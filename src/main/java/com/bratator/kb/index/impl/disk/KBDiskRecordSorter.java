/*
 * Sorts the record file in place, using up to 32 temporary tape files in the same directory. sort
 * first reads the file in chunks of 32768 records, sorts each chunk in memory and passes it to a
 * KBTapesWriter, which starts a new tape wherever the order drops. It then merges the tapes back
 * into the file, and while that merge leaves more than one ascending series it splits the file
 * onto the tapes again and repeats. close deletes the tape files.
 */
package com.bratator.kb.index.impl.disk;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

class KBDiskRecordSorter
{
	public KBDiskRecordSorter(File file)
	{
		this.file_ = file;
		init();
	}

	public void sort() throws IOException
	{
		prepareData();
		sortData();
	}

	public void close()
	{
		for ( int i = 0; i < tapes_.length; i++ )
		{
			tapes_[i].delete();
		}
	}

	private void prepareData() throws IOException
	{
		KBDiskRecord[] buffer =
			new KBDiskRecord[PREPARED_BUFFER_SIZE];

		KBTemporaryStorageReadFile in = new KBTemporaryStorageReadFile(file_);
		try
		{
			KBTapesWriter tapesWriter = new KBTapesWriter(tapes_);
			try
			{
				int len;
				// readBuffer returns 0 only when the first read of a chunk finds no data, so a
				// file whose length is an exact multiple of the chunk still ends the loop.
				while ( ( len = readBuffer(in, buffer) ) != 0 )
				{
					Arrays.sort(buffer, 0, len);
					writeBuffer( tapesWriter, buffer, len );
				}
			}
			finally
			{
				tapesWriter.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	private static int readBuffer( KBTemporaryStorageReadFile in,
								   KBDiskRecord[] buffer ) throws IOException
	{
		for ( int i = 0; i < buffer.length; i++ )
		{
			KBDiskRecord record = in.readRecord();
			if ( record.isEmpty() )
				return i;
			buffer[i] = record;
		}
		return buffer.length;
	}

	private void writeBuffer( KBTapesWriter tapesWriter,
							  KBDiskRecord[] buffer,
							  int len ) throws IOException
	{
		for ( int i = 0; i < len; i++ )
		{
			tapesWriter.writeRecord(buffer[i]);
		}
	}

	private void sortData() throws IOException
	{
		// Each merge rewrites file_, so splitToTapes re-reads that output and lays its ascending
		// series onto the tapes for the next pass.
		while ( !mergeTapesAndCheckIsFinalMerge() )
		{
			splitToTapes();
		}
	}

	private boolean mergeTapesAndCheckIsFinalMerge() throws IOException
	{
		KBTapesMerger tapesMerger = new KBTapesMerger(file_, tapes_);
		try
		{
			tapesMerger.merge();
			return tapesMerger.isFinalMerge();
		}
		finally
		{
			tapesMerger.close();
		}
	}

	private void splitToTapes() throws IOException
	{
		KBTemporaryStorageReadFile in = new KBTemporaryStorageReadFile(file_);
		try
		{
			KBTapesWriter tapesWriter = new KBTapesWriter(tapes_);
			try
			{
				while (true)
				{
					KBDiskRecord record = in.readRecord();
					if ( record.isEmpty() )
						break;
					tapesWriter.writeRecord(record);
				}
			}
			finally
			{
				tapesWriter.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	private void init()
	{
		tapes_ = new File[TAPE_NUMBER];
		File parent = file_.getParentFile();
		for (int i = 0; i < tapes_.length; i++ )
		{
			// Leftover files named tape0 to tape31 are deleted because the merger opens every
			// consecutive tape file that exists.
			File f = new File(parent, "tape" + i);
			f.delete();
			tapes_[i] = f;
		}
	}


	private static final int TAPE_NUMBER = 32;
	private static final int PREPARED_BUFFER_SIZE = 32 * 1024;
	private File file_;
	private File[] tapes_;
}
