/*
 * Writes records onto a cycle of tape files. Each tape is opened lazily, and the writer moves to
 * the next tape whenever a record is smaller than the previous one, so an ascending series stays
 * on one tape. After the last tape it wraps to tape 0, whose writer is still open, and appends
 * there.
 */
package com.bratator.kb.index.impl.disk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class KBTapesWriter
{
	public KBTapesWriter(File[] tapes) throws FileNotFoundException
	{
		this.files_ = tapes;
		this.currentTapeIndex_ = 0;
		// Starting from MIN_VALUE means the first record never triggers a switch.
		this.currentRecord_ = KBDiskRecord.MIN_VALUE;
		tapes_ = new ArrayList();
		tapes_.add( new KBTemporaryStorageWriteFile(tapes[currentTapeIndex_]) );
	}

	public void close() throws IOException
	{
		for ( Iterator i = tapes_.iterator(); i.hasNext(); )
		{
			KBTemporaryStorageWriteFile tape =
				(KBTemporaryStorageWriteFile)i.next();
			tape.close();
		}
	}

	public void writeRecord(KBDiskRecord record) throws IOException
	{
		if ( record.compareTo(currentRecord_) < 0 )
		{
			switchTape();
		}
		currentRecord_ = record;
		getCurrentTape().writeRecord(record);
	}

	private void switchTape() throws FileNotFoundException
	{
		currentTapeIndex_++;
		if ( currentTapeIndex_ == files_.length )
		{
			currentTapeIndex_ = 0;
		}
		else if ( currentTapeIndex_ == tapes_.size() )
		{
			tapes_.add(
				new KBTemporaryStorageWriteFile(files_[currentTapeIndex_]) );
		}
	}

	private KBTemporaryStorageWriteFile getCurrentTape()
	{
		return (KBTemporaryStorageWriteFile)tapes_.get(currentTapeIndex_);
	}


	private int currentTapeIndex_;
	private KBDiskRecord currentRecord_;
	private List tapes_;
	private File[] files_;
}
