/*
 * Merges the ascending series on the tape files into one result file. Tapes are kept in an array
 * ordered by head record, and the loop copies from the current tape while its head is no greater
 * than the next tape's head and no smaller than cursor_, the last record written. When every
 * remaining head is below cursor_, a new series starts and isFinalMerge reports false, so the
 * caller knows the result still holds several series. close closes the files and deletes the
 * tapes.
 */
package com.bratator.kb.index.impl.disk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

class KBTapesMerger
{
	public KBTapesMerger( File result, File[] tapes ) throws IOException
	{
		result_ = new KBTemporaryStorageWriteFile(result);
		allTapes_ = new ArrayList<KBDiskTape>( tapes.length );
		for ( int i = 0; i < tapes.length; i++ )
		{
			File f = tapes[i];
			// Stops at the first missing file, so this relies on tapes being created in order from
			// index 0.
			if ( !f.exists() )
				break;
			allTapes_.add( new KBDiskTape(f) );
		}
	}

	public void close() throws IOException
	{
		result_.close();
		for ( Iterator i = allTapes_.iterator(); i.hasNext(); )
		{
			KBDiskTape tape = (KBDiskTape)i.next();
			tape.close();
			tape.delete();
		}
	}

	public boolean isFinalMerge()
	{
		return isFinalMerge_;
	}

	public void merge() throws IOException
	{
		tapes_ = new KBDiskTape[allTapes_.size()];
		allTapes_.toArray(tapes_);
		sortAndCompactTapes();
		if ( tapes_.length == 0 )
			return;
		startNewSeria();
		isFinalMerge_ = true;
		while (true)
		{
			KBDiskRecord current = currentTape_.getHeadValue();
			// The next tape has a smaller head, so the current tape is moved down to its sorted
			// place and the tape now at its index is selected.
			if ( current.compareTo(nextValue_) > 0 )
			{
				selectTape( sortAndGetNextTapeIndex() );
			}
			else if ( current.isEmpty() )
			{
				sortAndCompactTapes();
				if ( tapes_.length == 0 )
					break;
				selectFirstTape();
			}
			else if ( current.compareTo(cursor_) < 0 )
			{
				sortAndCompactTapes();
				int nextPos = findSuitableTapeIndex();
				if ( nextPos >= tapes_.length )
				{
					startNewSeria();
					isFinalMerge_ = false;
				}
				else
				{
					selectTape(nextPos);
				}
			}
			else
			{
				cursor_ = currentTape_.popHeadValue();
				result_.writeRecord(cursor_);
			}
		}
	}

	private void sortAndCompactTapes()
	{
		Arrays.sort(tapes_, TAPES_COMPARATOR);
		compactTapes();
	}

	private int sortAndGetNextTapeIndex()
	{
		KBDiskRecord current = currentTape_.getHeadValue();
		int pos;
		for ( pos = currentTapeIndex_ + 1;
			 pos < tapes_.length &&
			  current.compareTo(tapes_[pos].getHeadValue()) > 0; pos++ )
		{
			tapes_[pos - 1] = tapes_[pos];
		}
		// This is one insertion-sort step: tapes with smaller heads shift left, so index
		// currentTapeIndex_ now holds the tape to read next.
		tapes_[pos - 1] = currentTape_;
		return currentTapeIndex_;
	}

	private void compactTapes()
	{
		// Empty heads of exhausted tapes sort below ZERO_VALUE, so the search position equals the
		// number of exhausted tapes, and those are dropped from the front.
		int pos = Arrays.binarySearch(tapes_, KBDiskRecord.ZERO_VALUE, TAPES_COMPARATOR);
		if ( pos < 0 )
			pos = -(pos + 1);
		if ( pos > 0 )
		{
			int newLen = tapes_.length - pos;
			KBDiskTape[] newTapes = new KBDiskTape[newLen];
			System.arraycopy(tapes_, pos, newTapes, 0, newLen);
			tapes_ = newTapes;
		}
	}

	private void startNewSeria()
	{
		cursor_ = KBDiskRecord.MIN_VALUE;
		selectFirstTape();
	}

	private void selectFirstTape()
	{
		selectTape(0);
	}

	private void selectTape(int newTapeIndex)
	{
		currentTapeIndex_ = newTapeIndex;
		currentTape_ = tapes_[newTapeIndex];
		int nextTapeIndex = newTapeIndex + 1;
		if ( tapes_.length > nextTapeIndex )
			nextValue_ = tapes_[nextTapeIndex].getHeadValue();
		else
			nextValue_ = KBDiskRecord.MAX_VALUE;
	}

	private int findSuitableTapeIndex()
	{
		int res = Arrays.binarySearch(tapes_, cursor_, TAPES_COMPARATOR);
		return res >= 0 ? res : -(res + 1);
	}


	private static Comparator TAPES_COMPARATOR = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			KBDiskRecord rec1 = getRecord(o1);
			KBDiskRecord rec2 = getRecord(o2);
			return rec1.compareTo(rec2);
		}

		private KBDiskRecord getRecord(Object o)
		{
			if ( o instanceof KBDiskRecord )
			{
				return (KBDiskRecord)o;
			}
			return ( (KBDiskTape)o ).getHeadValue();
		}
	};


	private KBTemporaryStorageWriteFile result_;
	private Collection allTapes_;
	private boolean isFinalMerge_;
	private KBDiskTape[] tapes_;
	private KBDiskRecord cursor_;
	private int currentTapeIndex_;
	private KBDiskTape currentTape_;
	private KBDiskRecord nextValue_;
}
