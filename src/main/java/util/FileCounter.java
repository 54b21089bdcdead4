package util;

/**	Counter of references to some FILE.
* 	@specdesc
*		Create one counter per FILE and add a reference for each further user.
*	@spec#requirement The FILE is deleted when the last reference is closed.
*/
public class FileCounter {
	/////////////////////////////////////////////////////////////////////////////////////
	public FileCounter(java.io.File file)
	{
		file_ = file;
		// The creator holds the first reference.
		count_ = 1;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	public void addReference()
	{
		++count_;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	public void close()
	{
		// The file is deleted when the count reaches zero; each further close calls delete again.
		if (--count_ <= 0)
			file_.delete();
	}
	/////////////////////////////////////////////////////////////////////////////////////
	private java.io.File file_; // file to delete eventually
	private int count_;			// reference count
}
