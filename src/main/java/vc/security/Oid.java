/*
 * Packs a 64-bit id whose high 32 bits serve as a stream id and whose low 32 bits serve as an
 * object id, and converts it to and from hex text. Only longValue_ is serialized, and equality,
 * hashing and ordering use it alone, while the text forms are built on first use and cached.
 */
package vc.security;

import com.bratator.util.Strings;

import java.io.Serializable;

class Oid implements Comparable, Serializable
{
	private long longValue_;
	/**
	 * Transient caches are null after deserialization and are rebuilt on the next call to
	 * toString, getObjectId or getStreamId.
	 */
	private transient String idString_;
	private transient String objectId_;
	private transient String streamId_;

	Oid(long longValue)
	{
		longValue_ = longValue;
	}

	Oid(long longValue, String idString)
	{
		longValue_ = longValue;
		idString_ = idString;
	}

	static long parseLong(String idString)
	{
		if (idString.length() == 16
			&& Character.digit(idString.charAt(0), 16) >= 8)
		{
			// A 16-digit value starting with '8' through 'F' is a negative long in two's
			// complement, which Long.parseLong rejects: the leading digit is lowered by 8
			// and the result is shifted back by 2^63.
			//
			//  FFFFFFFFFFFFFFFF     -1
			//  FFFFFFFFFFFFFFF1     -15
			//  FFFFFFFFFFFFFFF0     -16
			
			String positiveString = Character.forDigit(Character.digit(idString.charAt(0), 16) - 8, 16) + idString.substring(1);
			long longValue = Long.parseLong(positiveString, 16);

			// The shift by 2^63 takes two steps because 2^63 does not fit in a long;
			// "FFFFFFFFFFFFFFFF" lowers to Long.MAX_VALUE, minus MAX_VALUE gives 0, minus 1 gives
			// -1.
			longValue -= Long.MAX_VALUE;
			longValue -= 1;

			return longValue;
		}

		return Long.parseLong(idString, 16);
	}

	static String toString(long longValue)
	{
		return Strings.toHexString(longValue, 16);
	}

	public long toLong()
	{
		return longValue_;
	}

	public String toString()
	{
		if (idString_ == null) idString_ = toString(longValue_);

		return idString_;
	}

	public int hashCode()
	{
		return (int)(longValue_ ^ (longValue_ >> 32));
	}

	public boolean equals(Object obj)
	{
		if (obj == null) return false;

		return longValue_ == ((Oid)obj).longValue_;
	}

	public int compareTo(Object o)
	{
		long thisVal = this.longValue_;
		long anotherVal = ((Oid)o).longValue_;

		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	public String getObjectId()
	{
		// Low half as signed decimal: 0x0000000500000007 gives object id "7" and stream id "5".
		if (objectId_ == null)
			objectId_ = Integer.toString(getLowInt());

		return objectId_;
	}

	public String getStreamId()
	{
		if (streamId_ == null)
			streamId_ = Integer.toString(getHighInt());

		return streamId_;
	}

	public int getLowInt()
	{
		return (int)longValue_;
	}

	public int getHighInt()
	{
		return (int)(longValue_ >>> 32);
	}
}
