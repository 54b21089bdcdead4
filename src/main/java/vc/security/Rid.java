/*
 * Builds an Oid from hex text, a pair of decimal stream and object ids, or a raw long, and offers
 * iterator adapters that map Rids to text or object ids and text to Rids. Each create call returns
 * a new instance, and nothing is cached or shared, unlike Sid.
 */
package vc.security;

import com.bratator.util.ConvertionIterator;

import java.util.Iterator;

public final class Rid extends Oid
{
	private Rid(long longValue)
	{
		super(longValue);
	}

	private Rid(long longValue, String ridString)
	{
		super(longValue, ridString);
	}

	public static Rid create(String ridString)
	{
		// A null string yields null rather than an exception, so stringsToRids turns a null
		// element into a null Rid.
		if (ridString == null) return null;

		long longValue = Oid.parseLong(ridString);

		// Keeps the caller's text as the cached string, so toString returns it exactly as given
		// rather than as Oid.toString would regenerate it.
		return new Rid(longValue, ridString);
	}

	public static Rid create(String streamId, String objectId)
	{
		if (streamId == null || objectId == null) return null;

		// No text is kept here, so toString later derives it from the long.
		long longValue = OidUtils.makeId(streamId, objectId);

		return new Rid(longValue);
	}

	public static Rid createFromLong(long objectId)
	{
		return new Rid(objectId);
	}

	public static String toString(Rid rid)
	{
		return rid != null ? rid.toString() : null;
	}

	public boolean equals(Object obj)
	{
		if (obj == null) return false;

		return this.toLong() == ((Rid)obj).toLong();
	}

	public int compareTo(Object o)
	{
		long thisVal = this.toLong();
		long anotherVal = ((Rid)o).toLong();

		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	private static class RidToStringIterator extends ConvertionIterator<Rid, String>
	{
		RidToStringIterator(Iterator<Rid> it)
		{
			super(it);
		}

		protected String convert(Rid o)
		{
			return o.toString();
		}
	}

	public static Iterator<String> ridsToStrings(Iterator<Rid> it)
	{
		return new RidToStringIterator(it);
	}

	private static class StringToRidIterator extends ConvertionIterator<String, Rid>
	{
		StringToRidIterator(Iterator<String> it)
		{
			super(it);
		}

		protected Rid convert(String s)
		{
			return Rid.create(s);
		}
	}

	public static Iterator<Rid> stringsToRids(Iterator<String> it)
	{
		return new StringToRidIterator(it);
	}

	private final static class RidToObjectIdIterator extends ConvertionIterator<Rid, String>
	{
		public RidToObjectIdIterator(Iterator<Rid> it)
		{
			super(it);
		}

		protected String convert(Rid rid)
		{
			return rid.getObjectId();
		}
	}

	public static Iterator<String> ridsToObjectIds(Iterator<Rid> it)
	{
		return new RidToObjectIdIterator(it);
	}
}
