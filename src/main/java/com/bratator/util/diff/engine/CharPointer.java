/*
 * Marks a position in a Chars buffer. Accesses are given relative to that position, and the
 * increment methods move the position itself forward or back.
 */
package com.bratator.util.diff.engine;

public class CharPointer
{
	public CharPointer()
	{
		// The default pointer has no buffer, so any access before assign(Chars) throws a
		// NullPointerException.
		assign(null, 0);
	}
	
	public CharPointer(CharPointer cp)
	{
		assign(cp);
	}
	
	public CharPointer(Chars chars, int index)
	{
		assign(chars, index);
	}
	
	public void assign(CharPointer cp)
	{
		assign(cp.buffer(), cp.index());
	}
	
	public void assign(Chars chars)
	{
		assign(chars, 0);
	}
	
	public char at(int position)
	{
		return chars_.at(index_ + position);
	}
	
	public char[] getLine()
	{
		return chars_.getLine(index_);
	}
	
	public void setAt(int position, char c)
	{
		chars_.set(index_ + position, c);
	}
	
	public void zero(int position, int length)
	{
		chars_.zero(index_ + position, length);
	}
	
	public boolean isTheSame(CharPointer cp)
	{
		// Equal only when both point into the very same buffer object at the same index; equal
		// contents do not count.
		return buffer() == cp.buffer() && index() == cp.index();
	}
	public void inc(int shift)
	{
		index_ += shift;
	}
	public char postInc()
	{
		return chars_.at(index_++);
	}
	public void inc()
	{
		index_++;
	}
	public void dec()
	{
		index_--;
	}
	
	public CharPointer createPointer(int shift)
	{
		// Returns a separate pointer, so moving it leaves this one in place.
		return new CharPointer(chars_, index_ + shift);
	}
	
	public int index()
	{
		return index_;
	}
	
	public Chars buffer()
	{
		return chars_;
	}
	
	private void assign(Chars chars, int index)
	{
		chars_ = chars;
		index_ = index;
	}
	
	private Chars chars_;
	private int index_;
};
