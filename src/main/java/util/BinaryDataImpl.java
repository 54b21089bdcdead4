package util;

/**	Source of the bytes held by BinaryData.
*	Data is read forward only; duplicate gives a copy reading from the beginning, or null
*	where the source can not be read again.
*/
public interface BinaryDataImpl {
	//////////////////////////////////////////////////////////////////////////////
	/** No data: empty, at its end, reads nothing. */
	BinaryDataImpl EMPTY = new BinaryDataImpl() {
		public boolean isEmpty() { return true; }
		public int getSize() { return 0; }
		public boolean isEOF() { return true; }
		public int read(byte[] buffer) { return 0; }
		public void close() {}
		public BinaryDataImpl duplicate() { return this; }
	};
	//////////////////////////////////////////////////////////////////////////////
	boolean isEmpty();
	//////////////////////////////////////////////////////////////////////////////
	int getSize();
	//////////////////////////////////////////////////////////////////////////////
	boolean isEOF();
	//////////////////////////////////////////////////////////////////////////////
	/** Fills buffer from the current position; returns the count read, 0 at the end. */
	int read(byte[] buffer) throws Exception;
	//////////////////////////////////////////////////////////////////////////////
	void close() throws Exception;
	//////////////////////////////////////////////////////////////////////////////
	BinaryDataImpl duplicate() throws Exception;
}
