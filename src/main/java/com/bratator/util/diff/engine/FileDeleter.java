/*
 * Thread used as a shutdown hook that closes the random access file, ignoring close errors, and
 * then deletes the file.
 */
package com.bratator.util.diff.engine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDeleter extends Thread
{
	public FileDeleter(RandomAccessFile raf, File file)
	{
		raf_ = raf;
		file_ = file;
	}
	
	public void run()
	{
		try
		{
			raf_.close();
		}
		catch(IOException exc)
		{
		}
		file_.delete();
	}
	
	private RandomAccessFile raf_;
	private File file_;
}
