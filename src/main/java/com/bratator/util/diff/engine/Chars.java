/*
 * Base class for character buffers; its factories pick an array for up to ARRAY_MAX_SIZE
 * characters and a temporary-file buffer for more.
 */
package com.bratator.util.diff.engine;

import java.io.IOException;
import java.io.Writer;

public abstract class Chars implements CharSequence
{
	public static Chars createChars(int length)
	{
		// A length of exactly 1048576 still gets an array; only longer buffers go to a file.
		if(length > CharsOnFile.ARRAY_MAX_SIZE)
		{
			return new CharsOnFile(length);
		}
		else
		{
			return new CharsOnArray(length);
		}
	}
	
	public static Chars createChars(String s)
	{
		char[] chars = s.toCharArray();
		if(chars.length > CharsOnFile.ARRAY_MAX_SIZE)
		{
			return new CharsOnFile(chars);
		}
		else
		{
			return new CharsOnArray(chars);
		}
	}
	
	public CharPointer createPointer()
	{
		return new CharPointer(this, 0);
	}
	
	public CharPointer createPointer(int position)
	{
		return new CharPointer(this, position);
	}
	
	public abstract int length();
	public abstract void set(int to, char[] buf, int from, int length);
	public abstract void set(int to, Chars chars, int from, int length);
	public abstract char at(int i);
	public char charAt(int i)
	{
		return at(i);
	}
	/**
	 * Takes a start and a length, not an end index as String.substring does.
	 */
	public abstract String substring(int begin, int length);
	public CharSequence subSequence(int start, int end)
	{
		// Converts the end index to a length, so subSequence(2, 5) reads three characters from
		// index 2.
		return substring(start, end - start);
	}
	public abstract void write(Writer wr, int begin, int length)
		throws IOException;
	public abstract void set(int i, char c);
	public abstract void zero(int position, int length);
	
	public abstract char[] getLine(int position);
}
