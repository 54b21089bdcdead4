/*
 * Binary searches a window of record indices, from start to start plus length minus one, in a
 * sorted record file, narrowing it first to one word and then to each address of that word. Search
 * keys carry -1 fields, which sort below every stored record with the same prefix, so a lookup
 * lands on the insertion point of the first matching record.
 */
package com.bratator.kb.index.impl.disk;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Collection;

class KBOrderedDiskRecordRange
{
	public KBOrderedDiskRecordRange( KBTemporaryStorageRandomAccessFile file,
									 long start,
									 long len )
	{
		this.file_ = file;
		this.start_ = start;
		this.len_ = len;
	}

	public long getStartPosition()
	{
		return start_ * file_.recordSize();
	}

	public long getEndPosition()
	{
		return ( start_ + len_ - 1 ) * file_.recordSize();
	}

	public KBOrderedDiskRecordRange findWordRange(long wordId)
		throws IOException
	{
		return findRange( new KBDiskRecord(wordId, -1, -1),
						  new KBDiskRecord(wordId + 1, -1, -1) );
	}

	public void enumerateAddressRanges(Collection addressRanges)
		throws Exception
	{
		KBDiskRecord firstRecord = getValue(start_);
		KBDiskRecord lastRecord = getValue(start_ + len_ - 1);
		long firstWordId = firstRecord.getWordId();
		long lastWordId = lastRecord.getWordId();
		if ( firstWordId != lastWordId )
			throw new KBException("this is not word range");

		long firstAdressId = firstRecord.getAddressId();
		long lastAdressId = lastRecord.getAddressId();
		// Every address id between the first and the last is probed by its own search, so the cost
		// grows with the span of address ids, not just with the ids that are present.
		for (long i = firstAdressId; i <= lastAdressId; i++ )
		{
			KBOrderedDiskRecordRange addressRange =
				findRange( new KBDiskRecord(firstWordId, i, -1),
						   new KBDiskRecord(firstWordId, i + 1, -1) );
			if ( addressRange != null )
				addressRanges.add(addressRange);
		}
	}

	private KBDiskRecord getValue( long index ) throws IOException
	{
		file_.seek( index * file_.recordSize() );
		return file_.readRecord();
	}

	private KBOrderedDiskRecordRange findRange( KBDiskRecord firstKey,
												KBDiskRecord lastKey )
		throws IOException
	{
		long start = find(firstKey);
		if ( start < 0 )
			start = -( start + 1 );
		if ( start < 0 || start >= start_ + len_ )
			return null;
		long end = find(lastKey);
		if ( end < 0 )
			end = -( end + 1 );
		// The test uses end before it is decremented, and equal insertion points mean no record
		// lies between the keys. Word 5 at indices 3 to 6 gives start 3 and end 7, then 6, so the
		// range starts at 3 with length 4.
		if ( ( end-- ) == start )
			return null;
		return new KBOrderedDiskRecordRange( file_, start, end - start + 1 );
	}

	private long find(KBDiskRecord key) throws IOException
	{
		long low = start_;
		long high = low + len_ - 1;
		while ( low <= high )
		{
			long mid = (low + high) / 2;
			KBDiskRecord midVal = getValue(mid);
			int cmp = midVal.compareTo(key);
			if ( cmp < 0 )
				low = mid + 1;
			else if ( cmp > 0 )
				high = mid - 1;
			else
				return mid;
		}
		// As in Arrays.binarySearch, a miss returns minus the insertion point, minus one.
		return -(low + 1);
	}


	private KBTemporaryStorageRandomAccessFile file_;
	private long start_;
	private long len_;
}
