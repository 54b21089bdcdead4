/*
 * A record of three ids (word, address, topic), ordered by word, then address, then topic, with
 * sentinel constants used as bounds by the sort and merge code.
 */
package com.bratator.kb.index.impl.disk;

class KBDiskRecord implements Comparable
{
	/**
	 * Sorts below any record, so a tape writer or merge series that starts from it never treats
	 * the first real record as out of order.
	 */
	public static final KBDiskRecord MIN_VALUE =
		new KBDiskRecord( Long.MIN_VALUE,
						  Long.MIN_VALUE,
						  Long.MIN_VALUE );

	/**
	 * Records with an empty -1 field compare below this one, which the tape merger uses to count
	 * exhausted tapes.
	 */
	public static final KBDiskRecord ZERO_VALUE =
		new KBDiskRecord( 0, 0, 0 );

	public static final KBDiskRecord MAX_VALUE =
		new KBDiskRecord( Long.MAX_VALUE,
						  Long.MAX_VALUE,
						  Long.MAX_VALUE );


	public KBDiskRecord(long wordId, long addressId, long topicId)
	{
		this.wordId_ = wordId;
		this.addressId_ = addressId;
		this.topicId_ = topicId;
	}

	// -1 marks an id read past the end of a tape
	public boolean isEmpty()
	{
		return wordId_ == -1 ||
			   addressId_ == -1 ||
			   topicId_ == -1;
	}

	public long getWordId()
	{
		return wordId_;
	}

	public long getAddressId()
	{
		return addressId_;
	}

	public long getTopicId()
	{
		return topicId_;
	}

	public int compareTo(Object o)
	{
		KBDiskRecord record = (KBDiskRecord)o;
		if (wordId_ < record.wordId_)
			return -1;
		if (wordId_ > record.wordId_)
			return 1;
		if (addressId_ < record.addressId_)
			return -1;
		if (addressId_ > record.addressId_)
			return 1;
		if (topicId_ < record.topicId_)
			return -1;
		if (topicId_ > record.topicId_)
			return 1;
		return 0;
	}


	private long wordId_;
	private long addressId_;
	private long topicId_;
}
