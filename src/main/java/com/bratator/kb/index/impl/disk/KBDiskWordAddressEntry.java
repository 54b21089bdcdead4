/*
 * Presents one run of sorted records that share a word and an address as a list of topic ids,
 * through its own read handle on the file. The start and end positions are inclusive byte offsets
 * of the first and last record, and the address id is read from the first record.
 */
package com.bratator.kb.index.impl.disk;

import com.bratator.kb.index.impl.IKBWordAddressEntry;
import com.bratator.util.IKbLongIterator;

import java.io.File;
import java.io.IOException;

class KBDiskWordAddressEntry implements IKBWordAddressEntry
{
	public KBDiskWordAddressEntry( File file,
								   KBOrderedDiskRecordRange range )
		throws IOException
	{
		file_ = new KBTemporaryStorageRandomAccessFile(file);
		startPosition_ = range.getStartPosition();
		endPosition_ = range.getEndPosition();
		file_.seek(startPosition_);
		KBDiskRecord firstRecord = file_.readRecord();
		addressId_ = firstRecord.getAddressId();
	}

	public void close() throws IOException
	{
		file_.close();
	}

	public long getAddressId()
	{
		return addressId_;
	}

	public long getTopicQuantity()
	{
		// With start 12 and end 30, (30 - 12) / 6 + 1 gives 4 records, at offsets 12, 18, 24 and
		// 30.
		return (endPosition_ - startPosition_) / file_.recordSize() + 1;
	}

	public IKbLongIterator topicIds()
	{
		return new TopicIdIterator();
	}


	private KBTemporaryStorageRandomAccessFile file_;
	private long addressId_;
	private long startPosition_;
	private long endPosition_;


	private class TopicIdIterator implements IKbLongIterator
	{
		public boolean hasNext()
		{
			return cursor_ <= endPosition_;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		public long next()
		{
			try
			{
				// Each call seeks before it reads, so separate iterators that share file_ do not
				// move each other's position.
				file_.seek(cursor_);
				cursor_ += file_.recordSize();
				return file_.readRecord().getTopicId();
			}
			catch (IOException e)
			{
				throw new RuntimeException( e.getMessage() );
			}
		}


		private long cursor_ = startPosition_;
	}
}
