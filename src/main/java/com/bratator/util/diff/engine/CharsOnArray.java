/*
 * Keeps the characters in one char array, sized at construction, which bounds every index.
 */
package com.bratator.util.diff.engine;

import java.io.IOException;
import java.io.Writer;

public class CharsOnArray extends Chars
{
	public CharsOnArray(int length)
	{
		buffer_ = new char[length];
	}
	
	public CharsOnArray(char[] buffer)
	{
		// The given array is used directly, not copied.
		buffer_ = buffer;
	}
	
	public int length()
	{
		return buffer_.length;
	}
	
	public void set(int to, char[] buf, int from, int length)
	{
		for(int i = 0; i < length; i++)
			buffer_[to++] = buf[from++];
	}
	
	public void set(int to, Chars chars, int from, int length)
	{
		for(int i = 0; i < length; i++)
			buffer_[to++] = chars.at(from++);
	}
	
	public char at(int i)
	{
		return buffer_[i];
	}
	
	public char[] getLine(int start)
	{
		int end;
		// Needs a newline at or after start; otherwise the scan runs off the array and throws
		// ArrayIndexOutOfBoundsException.
		for(end = start; buffer_[end] != '\n'; end++)
		{
		}
		// The newline is included: for "ab\ncd" and start 0, end is 2 and the line has 3
		// characters.
		int length = end - start + 1;
		char[] line = new char[length];
		System.arraycopy(buffer_, start, line, 0, length);
		return line;
	}
	
	public String substring(int begin, int length)
	{
		return new String(buffer_, begin, length);
	}
	
	public void write(Writer wr, int begin, int length) throws IOException
	{
		wr.write(buffer_, begin, length);
	}
	
	public void set(int i, char c)
	{
		buffer_[i] = c;
	}
	
	public void zero(int i, int length)
	{
		for(int t = 0; t < length; t++)
			buffer_[i++] = 0;
	}
	
	private char[] buffer_;
}
