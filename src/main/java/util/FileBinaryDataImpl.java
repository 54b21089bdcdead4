/*
 * Reads the bytes of an existing file through a FileInputStream that is opened only on first use.
 * Copies made by duplicate or the copy constructor use the same file and share one FileCounter,
 * but each opens its own stream, so every copy reads from offset 0. When the delete-on-close flag
 * is set, each close decrements the shared counter, and the close that brings it to zero deletes
 * the file.
 */
package util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**		Surrogate of binary data representing content of FILE.
* 	@specdesc
*		Data can be read only from one position, so to read from the beginning requires
*	@spec#requirement it to duplicate.
*/
public class FileBinaryDataImpl implements BinaryDataImpl {
	//////////////////////////////////////////////////////////////////////////////
	public FileBinaryDataImpl(String filename) throws Exception
	{
		this(filename, false);
	}
	//////////////////////////////////////////////////////////////////////////////
	public FileBinaryDataImpl(String filename, boolean delete_on_close) throws Exception
	{
		// Failures, including the missing-file check, are rethrown as the package's own Exception
		// carrying only the message.
		try
		{
			file_ = new java.io.File(filename);
			delete_on_close_ = delete_on_close;
			ensureFileExistence();
			// The counter starts at one for this instance, and copies add themselves to it.
			counter_ = new FileCounter(file_);
		}
		catch(IOException e)
		{
			throw new Exception(e.getMessage());
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	private void ensureFileExistence() throws FileNotFoundException
	{
		if (!file_.exists())
			throw new FileNotFoundException(file_.getAbsolutePath());
	}

	//////////////////////////////////////////////////////////////////////////////
	public FileBinaryDataImpl(FileBinaryDataImpl impl) throws Exception
	{
		try
		{
			// The stream is not copied, so this copy opens its own and starts reading at the
			// beginning.
			file_ = impl.file_;
			delete_on_close_ = impl.delete_on_close_;
			ensureFileExistence();
			counter_ = impl.counter_;
			// Counts the copy so that deletion waits until it has closed too.
			counter_.addReference();
		}
		catch(IOException e)
		{
			throw new Exception(e.getMessage());
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public boolean isEmpty()
	{
		return (getSize() == 0);
	}	
	//////////////////////////////////////////////////////////////////////////////
	public int getSize()
	{
		return (int)file_.length();
	}
	//////////////////////////////////////////////////////////////////////////////
	public boolean isEOF()
	{
		try
		{
			// Opens the stream if needed, and a read error is treated as end of data.
			return getInput().available() <= 0;
		}
		catch(IOException e)
		{
			return true;
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public int read(byte[] buffer) throws Exception
	{
		try
		{
			return getInput().read(buffer);
		}
		catch(IOException e)
		{
			throw new Exception(e.getMessage());
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public void close() throws Exception
	{
		if (input_ != null)
		{
			try
			{
				input_.close();
				// Clearing the stream means a later read reopens the file at offset 0.
				input_ = null;
			}
			catch(IOException e)
			{
				if (Exception.DEBUG)
					e.printStackTrace();
				throw new Exception(e.getMessage());
			}
		}
		if (counter_ != null)
		{
			if (delete_on_close_)
				counter_.close();
			// Dropping the counter makes a second close skip the decrement, so one instance cannot
			// be counted down twice.
			counter_ = null;
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	private FileInputStream getInput() throws FileNotFoundException
	{
		if (input_ == null)
			input_ = new FileInputStream(file_);
		return input_;
	}
	//////////////////////////////////////////////////////////////////////////////
	public BinaryDataImpl duplicate() throws Exception
	{
		return new FileBinaryDataImpl(this);
	}
	//////////////////////////////////////////////////////////////////////////////
	private java.io.File file_;
	private boolean delete_on_close_;
	private FileInputStream input_;
	private FileCounter counter_;
}
