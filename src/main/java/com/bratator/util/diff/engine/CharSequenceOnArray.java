/*
 * Presents a char array as a CharSequence without copying it; later changes to the array show
 * through.
 */
package com.bratator.util.diff.engine;

public class CharSequenceOnArray implements CharSequence
{
	public CharSequenceOnArray(char[] chars)
	{
		chars_ = chars;
	}

	public int length()
	{
	    return chars_.length;
	}

	public char charAt(int index)
	{
	    return chars_[index];
	}

	public CharSequence subSequence(int start, int end)
	{
		return new String(chars_, start, end - start);
	}

	private char[] chars_;
}
