/*
 * Disk-backed store of (word, address, topic) records. addWordOccurrences appends one record per
 * occurrence to a file named tape, and enumerateWordAddressInfos closes the writer, sorts the
 * file, then binary-searches it to build one entry per address of the requested word. The sorted_
 * flag skips the sort until more records are added. close closes the writer and deletes the file.
 */
package com.bratator.kb.index.impl.disk;

import com.bratator.kb.index.impl.IKBTemporaryStorage;
import com.bratator.kb.index.impl.IKBWordAddressEntry;
import com.bratator.kb.index.impl.WordOccurrence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class KBDiskTemporaryStorage implements IKBTemporaryStorage
{
	public static KBDiskTemporaryStorage create(String path)
	{
		File f = new File(path);
		File dir = f.getParentFile();
		dir.mkdirs();
		return new KBDiskTemporaryStorage(dir);
	}

	public void close() throws IOException
	{
		if ( out_ != null )
			out_.close();
		if ( file_.exists() )
			file_.delete();
	}

	public void addWordOccurrences( long topicId,
									Collection wordOccurrences ) throws IOException
	{
		for ( Iterator i = wordOccurrences.iterator(); i.hasNext(); )
		{
			WordOccurrence occurrence = (WordOccurrence)i.next();
			writeRecord(occurrence.getWordId(),
						occurrence.getAddressId(),
						topicId);
		}
		sorted_ = false;
	}

	public void enumerateWordAddressInfos( long wordId,
										   Collection<IKBWordAddressEntry> entries )
		throws Exception
	{
		// Nothing has been written, so there is no file to search and entries is left unchanged.
		if ( out_ == null )
			return;
		out_.close();
		sort();
		collectEntries(wordId, entries);
	}

	private void writeRecord(long wordId, long addressId, long topicId )
		throws IOException
	{
		out().writeRecord(wordId, addressId, topicId);
	}

	private void sort() throws IOException
	{
		if ( sorted_ )
			return;
		KBDiskRecordSorter sorter = new KBDiskRecordSorter(file_);
		try
		{
			sorter.sort();
		}
		finally
		{
			sorter.close();
		}
		sorted_ = true;
	}

	private void collectEntries( long wordId,
								 Collection<IKBWordAddressEntry> entries )
		throws Exception
	{
		file_ = new File( file_.getPath() );
		KBTemporaryStorageRandomAccessFile file =
			new KBTemporaryStorageRandomAccessFile(file_);
		try
		{
			// Length is counted in whole records: a 60 byte file gives 60 / 6 = 10 records,
			// indices 0 to 9.
			KBOrderedDiskRecordRange allRange =
				new KBOrderedDiskRecordRange( file,
											  0,
											  file_.length() / file.recordSize() );
			KBOrderedDiskRecordRange wordRange = allRange.findWordRange(wordId);
			if ( wordRange == null )
				return;
			Collection addressRanges = new ArrayList();
			wordRange.enumerateAddressRanges(addressRanges);
			for ( Iterator i = addressRanges.iterator(); i.hasNext(); )
			{
				KBOrderedDiskRecordRange range =
					(KBOrderedDiskRecordRange)i.next();
				// Each entry opens its own handle on the file, so it can still be read after the
				// local handle closes; the caller owns the entries and must close them.
				entries.add( new KBDiskWordAddressEntry(file_, range) );
			}
		}
		finally
		{
			file.close();
		}
	}

	private KBTemporaryStorageWriteFile out() throws FileNotFoundException
	{
		if ( out_ == null )
			out_ = new KBTemporaryStorageWriteFile(file_);
		return out_;
	}

	private KBDiskTemporaryStorage(File dir)
	{
		this.file_ = new File(dir, "tape");
	}


	private boolean sorted_;
	private File file_;
	private KBTemporaryStorageWriteFile out_;
}
