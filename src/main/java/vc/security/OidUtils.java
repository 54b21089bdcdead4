/*
 * Static helpers that pack a stream id and an object id into one long, with getHigh and getLow
 * splitting it again.
 */
package vc.security;

public class OidUtils
{
	public static final	long makeId(String streamId, String objectId)
	{
		return makeId(Integer.parseInt(streamId), Integer.parseInt(objectId));
	}

	public static final	long makeId(int streamId, String objectId)
	{
		return makeId(streamId, Integer.parseInt(objectId));
	}

	public static final	long makeId(int streamId, int objectId)
	{
		return makeLong(streamId, objectId);
	}

	public static final long makeLong(int hi, int lo)
	{
		// Masking lo keeps a negative low int from sign-extending over the high half: makeLong(1,
		// -1) gives 0x00000001FFFFFFFF.
		return (long)hi << 32 | (lo & 0xFFFFFFFFL);
	}

	public static final long makeRid(String streamId)
	{
		return makeLong(Integer.parseInt(streamId), 1);
	}

	public static final int getHigh(long l)
	{
		return (int)(l >>> 32);
	}

	public static final int getLow(long l)
	{
		return (int)(l & 0x00000000FFFFFFFFL);
	}
}
