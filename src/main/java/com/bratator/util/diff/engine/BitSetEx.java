/*
 * Wraps a BitSet whose reads treat a negative bit index as clear instead of throwing.
 */
package com.bratator.util.diff.engine;

import java.util.BitSet;

public class BitSetEx
{
	public BitSetEx()
	{
		bits_ = new BitSet();
	}
	
	public boolean get(int bit)
	{
		if(bit >= 0)
			return bits_.get(bit);
		else
			return false;
	}
	
	public void set(int bit)
	{
		set(bit, true);
	}
	
	public void set(int bit, boolean value)
	{
		// Unlike get, this passes a negative index on to BitSet, which throws.
		bits_.set(bit, value);
	}
	
	private BitSet bits_;
}
