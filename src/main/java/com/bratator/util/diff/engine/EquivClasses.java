package com.bratator.util.diff.engine;

/**
* A hash table which is used to read the lines of the files being compared
* and assign them each a unique ID number.
* 
* Lines with equal hash codes are compared by their text, or by the
* lines comparator if it is enabled.
*
* When a line is added to the equivalence set, a new equivalence class
* is allocated with a unique integer ID.
*/

public class EquivClasses
{
	public interface ILinesComparator
	{
		public boolean linesAreEqual(CharPointer i1, char[] buf);
	}
	
	/**
	 * One chain entry. It keeps a pointer to the first line seen with this text, and the class
	 * number given to it.
	 */
	private static class EquivClass
	{
		EquivClass(int hash, CharPointer ip, int length, EquivClass next,
			int number)
		{
			this.hash = hash;
			// Copied so that later moves of the caller's pointer do not change the stored line.
			this.ip_ = new CharPointer(ip);
			this.length_ = length;
			this.next = next;
			this.number_ = number;
		}
		
		public int hash;
		private CharPointer ip_;
		private int length_;
		public EquivClass next;
		public int number_;
	};

	/**
	 * The default initial capacity - MUST be a power of two.
	 */
	private static final int DEFAULT_INITIAL_CAPACITY = 16;

	/**
	 * The load factor of the table.
	 */
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * The maximum capacity, a power of two.
	 */
	private static final int MAXIMUM_CAPACITY = 1 << 30;

	public EquivClasses(boolean useLineCmp, ILinesComparator linesComparator)
	{
		useLineCmp_ = useLineCmp;
		linesComparator_ = linesComparator;
		
		// Class numbers start at 1. getMaxClassIndex returns the next unused number, so after
		// three classes it returns 4.
		minFreeEquivClass_ = 1;
		
		int capacity = DEFAULT_INITIAL_CAPACITY;
		size_ = 0;
		loadFactor_ = DEFAULT_LOAD_FACTOR;
		threshold = (int)(capacity * loadFactor_);
		table = new EquivClass[capacity];
	}

	public int getMaxClassIndex()
	{
		return minFreeEquivClass_;
	}

	public int findOrCreateClass(int hash, CharPointer ip, int length)
	{
		EquivClass eqclass = put(hash, ip, length);
		return eqclass.number_;
	}

	private static boolean stringsAreEqual(CharPointer s1, char[] s2, int length)
	{
		char[] buf = s1.getLine();
		for(int i = 0; i < length; i++)
			if(buf[i] != s2[i])
				return false;
		return true;
	}

	/**
	* Returns the equivalence class of the given line, adding a new
	* class if no equal line is in the table yet.
	*/
	private EquivClass put(int key, CharPointer ip0, int length)
	{
		int hash = correctHash(key);
		int i = indexFor(hash, table.length);
		char[] chars = null;
		EquivClass e;
		for (e = table[i]; e != null; e = e.next)
		{
			// The caller's line is read at most once, and only when the bucket is not empty.
			if(chars == null)
				chars = ip0.getLine();
			// The stored hash is checked first so that text is compared only on a hash match.
			if (e.hash == hash && eq(e, chars, length))
			{
				return e;
			}
		}

		return addEntry(hash, ip0, length, i);
	}

	/**
	* Adds a new entry with the specified hash code to the specified
	* bucket, resizing the table if appropriate.
	*/
	private EquivClass addEntry(int hash, CharPointer ip0, int length,
		int bucketIndex)
	{
		EquivClass entry = new EquivClass(hash, ip0, length, table[bucketIndex],
			minFreeEquivClass_++);
		table[bucketIndex] = entry;
		// The test uses the size before adding: with capacity 16 the threshold is 12, and the 13th
		// entry doubles the table to 32.
		if (size_++ >= threshold)
			resize(2 * table.length);
		return entry;
	}

	/**
	* Rehashes the contents of this table into a new array with a
	* larger capacity.
	*
	* If current capacity is MAXIMUM_CAPACITY, this method does not
	* resize the table, but sets threshold to Integer.MAX_VALUE.
	* This has the effect of preventing future calls.
	*
	* @param newCapacity the new capacity, MUST be a power of two.
	*/
	private void resize(int newCapacity)
	{
		EquivClass[] oldTable = table;
		int oldCapacity = oldTable.length;
		// At 2^30 buckets the table stops growing and chains simply get longer.
		if (oldCapacity == MAXIMUM_CAPACITY)
		{
			threshold = Integer.MAX_VALUE;
			return;
		}

		EquivClass[] newTable = new EquivClass[newCapacity];
		transfer(newTable);
		table = newTable;
		threshold = (int)(newCapacity * loadFactor_);
	}

	private void transfer(EquivClass[] newTable)
	{
		EquivClass[] src = table;
		int newCapacity = newTable.length;
		for (int j = 0; j < src.length; j++)
		{
			EquivClass e = src[j];
			if (e != null)
			{
				src[j] = null;
				do
				{
					EquivClass next = e.next;
					int i = indexFor(e.hash, newCapacity);
					e.next = newTable[i];
					newTable[i] = e;
					e = next;
				} while (e != null);
			}
		}
	}

	private boolean eq(EquivClass entry, char[] buf, int length)
	{
		CharPointer eqline = entry.ip_;
		if (entry.length_ == length &&
			stringsAreEqual(eqline, buf, length))
		{
			return true;
		}
		// With the comparator on, lines of different length or text can still fall into one class.
		if (useLineCmp_ && linesComparator_.linesAreEqual(eqline, buf))
		{
			return true;
		}
		return false;
	}

	/**
	* Returns index for hash code h.
	*/
	private static int indexFor(int h, int length)
	{
		// Works as a modulo only because the table length is a power of two: hash 37 with length
		// 16 gives bucket 5.
		return h & (length-1);
	}

	private static int correctHash(int h)
	{
		// Spreads the bits of the hash code so that codes differing
		// only in their high bits fall into different buckets.
		h += ~(h << 9);
		h ^=  (h >>> 14);
		h +=  (h << 4);
		h ^=  (h >>> 10);
		return h;
	}

	/**
	* The table, resized as necessary. Length MUST Always be a power of two.
	*/
	private EquivClass[] table;

	/**
	* The number of entries contained in this table.
	*/
	private int size_;

	private int minFreeEquivClass_;

	/**
	* The next size value at which to resize (capacity * load factor).
	*/
	private int threshold;

	/**
	* The load factor for the hash table.
	*/
	private final float loadFactor_;

	private boolean useLineCmp_;
	private ILinesComparator linesComparator_;
};
