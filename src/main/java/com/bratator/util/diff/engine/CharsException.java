/*
 * Unchecked exception through which CharsOnFile reports failed temp-file operations, wrapping the
 * underlying IOException.
 */
package com.bratator.util.diff.engine;

public class CharsException extends RuntimeException
{
	public CharsException(String message)
	{
		super(message);
	}
	
	public CharsException(Throwable cause)
	{
		super(cause);
	}
	
	public CharsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
