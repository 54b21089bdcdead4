package util;

import com.bratator.util.UTF8;

import java.io.IOException;

/**	Surrogate of binary date representing content of INPUT-STREAM.
* 	@specdesc
*		Data can be read only from current position. And only forward. So to read from
*	@spec#requirement the beginning (as the most of the clients want) it can be initialized
*	@spec#requirement with some portion of data.
*/
public class InputStreamData implements BinaryDataImpl {
	//////////////////////////////////////////////////////////////////////////////
	public InputStreamData(java.io.InputStream input) throws Exception
	{
		try
		{
			begin_ = null;
			index_ = 0;
			stream_ = input;
			offset_ = 0;
			// available() is only an estimate, yet getSize and isEOF treat it as the stream
			// length.
			streamLength_ = (input != null)? input.available():0;
		}
		catch(IOException e)
		{
			throw new Exception(e.getMessage());
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public InputStreamData(long datasize, java.io.InputStream input)
	{
		begin_ = null;
		index_ = 0;
		stream_ = input;
		offset_ = 0;
		// The given size is narrowed to int and taken as the stream length.
		streamLength_ = (int)datasize;
	}
	//////////////////////////////////////////////////////////////////////////////
	public InputStreamData(String begin, java.io.InputStream input) throws Exception
	{
		try
		{
			// These prefix bytes are returned before any stream bytes.
			begin_ = (begin != null)? UTF8.stringToBytes(begin):null;
			index_ = 0;
			stream_ = input;
			offset_ = 0;
			streamLength_ = (input != null)? input.available():0;
		}
		catch(IOException e)
		{
			throw new Exception(e.getMessage());
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public boolean isEmpty() { return false; }
	//////////////////////////////////////////////////////////////////////////////
	public int getSize() { return ((begin_ != null)? begin_.length:0)+streamLength_; }
	//////////////////////////////////////////////////////////////////////////////
	public boolean isEOF() { return (index_ >= ((begin_ != null)? begin_.length:0) && offset_ >= streamLength_); } 
	//////////////////////////////////////////////////////////////////////////////
	public int read(byte[] buffer) throws Exception
	{
		try
		{
			int size = 0;
			int bytes = 0;
			// The prefix fills the buffer first.
			if ((size = ((begin_ != null)? begin_.length:0)-index_) > 0)
			{
				bytes = (buffer.length <= size)? buffer.length:size;
				System.arraycopy(begin_,index_,buffer,0,bytes);
				index_ += bytes;
			}
			int read = bytes;
			bytes = 0;
			// The stream is read only after the prefix is used up. With a 3-byte prefix and an
			// 8-byte buffer: 3 from the prefix, then up to 5 from the stream.
			if ((begin_ == null || index_ == begin_.length) && (bytes = buffer.length-read) >= 0)
			{
				bytes = (stream_ != null)? stream_.read(buffer,read,bytes):0;
				if (bytes > 0)
				{
					offset_ += bytes;
					read += bytes;
				}
			}
			// Returns 0, not -1, when both parts are used up.
			return read;
		}
		catch(IOException e)
		{
			throw new Exception(e.getMessage());
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public void close() throws Exception
	{
		try
		{
			if (stream_ != null)
				stream_.close();
			// Nulled so reads after close return only leftover prefix bytes, then 0.
			stream_ = null;
		}
		catch(IOException e)
		{
			if (Exception.DEBUG)
				e.printStackTrace();
			throw new Exception(e.getMessage());
		}			
	}
	//////////////////////////////////////////////////////////////////////////////
	public BinaryDataImpl duplicate() throws Exception
	{
		// This data cannot be duplicated; null is returned.
		return null;
	}
	//////////////////////////////////////////////////////////////////////////////
	private byte [] begin_;			// will be returned first
	private int index_;				// index in begin content buffer
	private java.io.InputStream stream_;	// will be returned second
	private int offset_;			// position in input stream
	private int streamLength_;		// length of the stream
}
