/*
 * Wraps a temporary file opened read-write and identified by its absolute path. The no-argument
 * constructor creates a new file in the temp directory. The id constructor reopens a file by that
 * path after checking that it lies directly in java.io.tmpdir. date_ holds when this object was
 * constructed, and getTime exposes it.
 */
package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class RemoteSpool
{
	public RemoteSpool() throws Exception {
		try {
			java.io.File f = java.io.File.createTempFile("spool", null);
			file_ = new RandomAccessFile(f, "rw");

			spoolId_ = f.getAbsolutePath();
			date_ = new Date();
		}
		catch (IOException e) {
			throw new Exception("Cannot create file");
		}
	}

	public RemoteSpool(String spoolId) throws Exception {
		try {
			spoolId_ = spoolId;
			file_ = new RandomAccessFile(spoolFile(spoolId_), "rw");

			date_ = new Date();
		}
		catch (IOException e) {
			throw new Exception("Cannot open file");
		}
	}

	/**
	 * Both paths are made canonical before they are compared. An id whose ".." parts or links
	 * resolve to another directory, or to a subdirectory, fails with IOException.
	 */
	private static java.io.File spoolFile(String spoolId) throws IOException {
		java.io.File dir = new java.io.File(
			System.getProperty("java.io.tmpdir")).getCanonicalFile();
		java.io.File f = new java.io.File(spoolId).getCanonicalFile();
		if (!dir.equals(f.getParentFile()))
			throw new IOException("Invalid spool id");
		return f;
	}

	protected void finalize() throws Throwable {
		this.close();
	}

	public String getId() {
		return(spoolId_);
	}

	public long getTime() {
		return(date_.getTime());
	}

	public int size() throws Exception {
		try {
			return((int)file_.length());
		}
		catch (IOException e) {
			throw new Exception("Cannot get file size");
		}
	}

	public void drop() throws Exception {
		try {
			file_.close();
			java.io.File f = new java.io.File(spoolId_);
			f.delete();
		}
		catch (IOException e) {
			throw new Exception("Cannot delete file");
		}
	}

	public void close() throws Exception {
		try {
			file_.close();
		}
		catch (IOException e) {
			throw new Exception("Cannot close file");
		}
	}

	public void rewind() throws Exception {
		try {
			file_.seek(0);
		}
		catch (IOException e) {
			throw new Exception("Cannot rewind file");
		}
	}

	/**
	 * End of file, which RandomAccessFile reports as -1, comes back as 0, so callers stop on 0.
	 */
	public int read(byte []binaryData) throws Exception {
		int n = -1;
		try {
			n = file_.read(binaryData);
			if(n <= 0) n = 0;
		}
		catch (IOException e) {
			throw new Exception("Cannot read file");
		}
		return(n);
	}

	/**
	 * Write failures surface as an unchecked RuntimeException that carries the IOException as its
	 * cause.
	 */
	public int write(byte []binaryData) {
		try {
			file_.write(binaryData);
		}
		catch (IOException e) {
			throw createException(e);
		}
		return(binaryData.length);
	}

	public int write(byte []binaryData, int off, int len) {
		try {
			file_.write(binaryData, off, len);
		}
		catch (IOException e) {
			throw createException(e);
		}
		return(len);
	}

	private RuntimeException createException(IOException exception) {
		return new RuntimeException("I/O error occurred while writing a remote " +
			"spool: " + exception.getMessage(), exception);
	}

	/**
	 * The stream shares the RandomAccessFile's descriptor and so its file position; rewind first
	 * to read from the start. Returns null if the descriptor cannot be obtained.
	 */
	public java.io.InputStream getInputStream() {
		try {
			return(new FileInputStream(file_.getFD()));
		}
		catch(java.lang.Exception e) {
			return(null);
		}
	}

	private RandomAccessFile file_;
	private String spoolId_;
	private Date date_;
}
