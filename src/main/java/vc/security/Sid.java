/*
 * Interns Oids: every factory goes through getInstance, which keeps one instance per long value in
 * a static map guarded by a read-write lock, so equal ids requested from any thread share one
 * object. Entries are only ever added to the map in this class. Iterator adapters map Sids to text
 * or object ids and text to Sids.
 */
package vc.security;

import com.bratator.util.ConvertionIterator;
import com.bratator.util.LongMap;
import com.bratator.util.Strings;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class Sid extends Oid
{
	private Sid(long longValue, String sidString)
	{
		super(longValue, sidString);
	}

	public static Sid create(String sidString)
	{
		// Text that Strings.isEmpty reports as empty gives null; unlike Rid, the cached text comes
		// from Oid.toString, not from the caller.
		if (Strings.isEmpty(sidString)) return null;

		long longValue = Oid.parseLong(sidString);

		return getInstance(longValue);
	}

	public static Sid create(String streamId, String objectId)
	{
		if (streamId == null || objectId == null) return null;

		// Same packing as OidUtils.makeLong: the mask keeps a negative object id from overwriting
		// the stream half.
		long longValue = ((long)Integer.parseInt(streamId) << 32) |
			((long)Integer.parseInt(objectId) & 0xFFFFFFFFL);

		return getInstance(longValue);
	}

	public static Sid createFromLong(long objectId)
	{
		return getInstance(objectId);
	}

	public static String toString(Sid sid)
	{
		return sid != null ? sid.toString() : null;
	}

	public boolean equals(Object obj)
	{
		if (obj == null) return false;

		return this.toLong() == ((Sid)obj).toLong();
	}

	public int compareTo(Object o)
	{
		long thisVal = this.toLong();
		long anotherVal = ((Sid)o).toLong();

		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	private static Sid getInstance(long longValue)
	{
		Sid sid;

		readLock_.lock();
		try
		{
			// Fast path: concurrent lookups share the read lock, which is released before the
			// write lock is taken because a ReentrantReadWriteLock cannot upgrade a held read
			// lock.
			sid = sidsCache_.get(longValue);
		}
		finally
		{
			readLock_.unlock();
		}

		if (sid == null)
		{
			writeLock_.lock();
			try
			{
				// Re-checks under the write lock because another thread may have inserted this
				// value between the two locks; without it two Sids for one value could exist.
				sid = sidsCache_.get(longValue);
				if (sid == null)
				{
					sid = new Sid(longValue, Oid.toString(longValue));
					sidsCache_.put(longValue, sid);
				}
			}
			finally
			{
				writeLock_.unlock();
			}
		}

		return sid;
	}

	private static class SidToStringIterator extends ConvertionIterator<Sid, String>
	{
		SidToStringIterator(Iterator<Sid> it)
		{
			super(it);
		}

		protected String convert(Sid o)
		{
			return o.toString();
		}
	}

	public static Iterator<String> sidsToStrings(Iterator<Sid> it)
	{
		return new SidToStringIterator(it);
	}

	private static class StringToSidIterator extends ConvertionIterator<String, Sid>
	{
		StringToSidIterator(Iterator<String> it)
		{
			super(it);
		}

		protected Sid convert(String s)
		{
			return Sid.create(s);
		}
	}

	public static Iterator<Sid> stringsToSids(Iterator<String> it)
	{
		return new StringToSidIterator(it);
	}

	private final static class SidToObjectIdIterator extends ConvertionIterator<Sid, String>
	{
		public SidToObjectIdIterator(Iterator<Sid> it)
		{
			super(it);
		}

		protected String convert(Sid sid)
		{
			return sid.getObjectId();
		}
	}

	public static Iterator<String> sidsToObjectIds(Iterator<Sid> it)
	{
		return new SidToObjectIdIterator(it);
	}

	private static final ReadWriteLock lock_ = new ReentrantReadWriteLock();

	private static final Lock readLock_ = lock_.readLock();

	private static final Lock writeLock_ = lock_.writeLock();

	private static final LongMap<Sid> sidsCache_ = new LongMap<Sid>();
}
