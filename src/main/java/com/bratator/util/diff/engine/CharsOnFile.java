/*
 * Keeps a large character buffer in a temporary file, two bytes per character, divided into
 * 1024-character pages that reads and writes reach through an in-memory cache. Each access splits
 * its range by page, takes every page from getPage and hands it back with returnPage. The page
 * last fetched is held as currentPage_, while other pages wait in pages_. When that map grows past
 * UNSAVED_LIMIT, pages removed from its end are written to the file. A FileDeleter closes and
 * deletes the file on finalization or at JVM shutdown.
 */
package com.bratator.util.diff.engine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;

import util.LinkedHashMap;

/**
* Character buffer kept in a temporary file and accessed through
* a cache of fixed-size pages.
*/
public class CharsOnFile extends Chars
{
	/**
	 * One cached page of PAGE_SIZE characters, starting zero-filled; its unchanged_ flag lets
	 * savePage skip writing it.
	 */
	private static class Page
	{
		Page(int index)
		{
			this.pageIndex_ = index;
			this.unchanged_ = true;
			this.chars_ = new char[PAGE_SIZE];
		}
		
		public int getPageIndex()
		{
			return pageIndex_;
		}
		
		public boolean isUnchanged()
		{
			return unchanged_;
		}
		
		public void setChar(int offset, char c)
		{
			chars_[offset] = c;
			unchanged_ = false;
		}
		
		public char charAt(int offset)
		{
			return chars_[offset];
		}
		
		private int pageIndex_;
		private boolean unchanged_;
		private char[] chars_;
	}
	
	public static final int ARRAY_MAX_SIZE = 1048576; // 1M
	private static final int PAGE_SIZE = 1024;
	/**
	 * Each character takes two bytes in the file, so page n starts at byte n * 2048.
	 */
	private static final int PAGE_SIZE_IN_BYTES = 2*PAGE_SIZE;
	/**
	 * Most pages kept in pages_ before the excess is written back; currentPage_ is not counted.
	 */
	private static final int UNSAVED_LIMIT = 512;
	
	public CharsOnFile(int length)
	{
		try
		{
			lengthInChars_ = length;
			tmpFile_ = File.createTempFile("chars", "temp");
			tmpFile_.deleteOnExit();
			file_ = new RandomAccessFile(tmpFile_, "rw");
			hook_ = new FileDeleter(file_, tmpFile_);
			// At JVM shutdown the hook closes the file and deletes it; finalize runs it earlier
			// and unregisters it.
			Runtime.getRuntime().addShutdownHook(hook_);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot initialize temp file", exc);
		}
		
		pages_ = new LinkedHashMap();
		currentPage_ = null;
	}
	
	public CharsOnFile(char[] buffer)
	{
		this(buffer.length);
		set(0, buffer, 0, buffer.length);
	}
	
	protected void finalize() throws Throwable
	{
		if(file_ != null)
		{
			hook_.run();
			file_ = null;
			tmpFile_ = null;
			Runtime.getRuntime().removeShutdownHook(hook_);
		}
	}
	
	public int length()
	{
		return lengthInChars_;
	}
	
	public void set(int i, char[] buf, int from, int length)
	{
		try
		{
			writeChars(i, new CharSequenceOnArray(buf), from, length);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot put characters into buffer", exc);
		}
	}
	
	public void set(int i, Chars chars, int from, int length)
	{
		try
		{
			writeChars(i, chars, from, length);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot put characters into buffer", exc);
		}
	}
	
	public char at(int i)
	{
		try
		{
			return readChar(i);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot get character from buffer", exc);
		}
	}
	
	public String substring(int begin, int length)
	{
		try
		{
			char[] buf = new char[length];
			readChars(begin, buf);
			return new String(buf);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot extract substring from buffer", exc);
		}
	}
	
	public void write(Writer wr, int begin, int length)
		throws IOException
	{
		char[] buf = new char[length];
		readChars(begin, buf);
		wr.write(buf);
	}
	
	public void set(int i, char c)
	{
		try
		{
			writeChar(i, c);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot put character into buffer", exc);
		}
	}
	
	public void zero(int i, int length)
	{
		try
		{
			char[] buf = new char[length];
			writeChars(i, new CharSequenceOnArray(buf), 0, length);
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot zero buffer region", exc);
		}
	}
	
	public char[] getLine(int start)
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// Page and offset of start: with 1024-character pages, start 2500 is page 2, offset
			// 452.
			int pageIndex = start / PAGE_SIZE;
			int offsetOnPage = start % PAGE_SIZE;
			while(true)
			{
				Page page = getPage(pageIndex);
				try
				{
					while(offsetOnPage < PAGE_SIZE)
					{
						char c = page.charAt(offsetOnPage);
						sb.append(c);
						if(c == '\n')
							return sb.toString().toCharArray();
						offsetOnPage++;
					}
				}
				finally
				{
					// Returned in finally so the page goes back even when the newline ends the
					// search early.
					returnPage(page);
				}
				pageIndex++;
				offsetOnPage = 0;
			}
		}
		catch(IOException exc)
		{
			throw new CharsException("cannot read line from buffer", exc);
		}
	}
	
	private void writeChar(int offset, char c)
		throws IOException
	{
		char[] buffer = new char[1];
		buffer[0] = c;
		writeChars(offset, new CharSequenceOnArray(buffer), 0, 1);
	}

	private char readChar(int offset)
		throws IOException
	{
		int pageIndex = offset / PAGE_SIZE;
		int offsetOnPage = offset % PAGE_SIZE;
		return readCharFromPage(pageIndex, offsetOnPage);
	}
	
	private void writeChars(int offset, CharSequence buffer, int bufferOffset,
		int length)
		throws IOException
	{
		while(length > 0)
		{
			int pageIndex = offset / PAGE_SIZE;
			int offsetOnPage = offset % PAGE_SIZE;
			// Limits each step to the rest of the current page: writing 100 characters at offset
			// 1000 takes 24 on page 0, then 76 on page 1.
			int lengthOnPage = Math.min(PAGE_SIZE - offsetOnPage, length);
			writeOnPage(pageIndex, offsetOnPage, lengthOnPage, buffer, bufferOffset);
			offset += lengthOnPage;
			bufferOffset += lengthOnPage;
			length -= lengthOnPage;
		}
	}
	
	private void readChars(int offset, char[] buffer)
		throws IOException
	{
		int length = buffer.length;
		int bufferOffset = 0;
		while(length > 0)
		{
			int pageIndex = offset / PAGE_SIZE;
			int offsetOnPage = offset % PAGE_SIZE;
			int lengthOnPage = Math.min(PAGE_SIZE - offsetOnPage, length);
			readFromPage(pageIndex, offsetOnPage, lengthOnPage, buffer, bufferOffset);
			offset += lengthOnPage;
			bufferOffset += lengthOnPage;
			length -= lengthOnPage;
		}
	}
	
	private void writeOnPage(int pageIndex, int offsetOnPage, int length,
		CharSequence buffer, int bufferOffset)
		throws IOException
	{
		Page page = getPage(pageIndex);
		for(int i = 0; i < length; i++)
			page.setChar(offsetOnPage++, buffer.charAt(bufferOffset++));
		returnPage(page);
	}

	private void readFromPage(int pageIndex, int offsetOnPage, int length,
		char[] buffer, int bufferOffset)
		throws IOException
	{
		Page page = getPage(pageIndex);
		for(int i = 0; i < length; i++)
			buffer[bufferOffset++] = page.charAt(offsetOnPage++);
		returnPage(page);
	}

	private char readCharFromPage(int pageIndex, int offsetOnPage)
		throws IOException
	{
		Page page = getPage(pageIndex);
		try
		{
			return page.charAt(offsetOnPage);
		}
		finally
		{
			returnPage(page);
		}
	}
	
	private Page getPage(int pageIndex)
		throws IOException
	{
		// A request for the current page is answered without touching pages_.
		if(currentPage_ != null)
		{
			if(currentPage_.getPageIndex() == pageIndex)
				return currentPage_;
			else
			{
				Page tmp = currentPage_;
				// currentPage_ is cleared first because returnPage ignores the page that is still
				// current; otherwise the old page would drop out of both places.
				currentPage_ = null;
				returnPage(tmp);
			}
		}
		Integer iPageIndex = new Integer(pageIndex);
		LinkedHashMap.Node node = pages_.getNode(iPageIndex);
		Page page;
		if(node != null)
		{
			// A page is taken out of pages_ while it is current, so it is never in both.
			pages_.removeNode(node);
			page = (Page)node.data;
		}
		else
		{
			long fileLength = file_.length();
			// Page 2 needs a file of at least 6144 bytes; a page lying past the end of the file
			// has never been saved, so it starts as a fresh page of zero characters.
			long requiredLength = (pageIndex + 1) * PAGE_SIZE_IN_BYTES;
			if(fileLength < requiredLength)
			{
				page = createNewPage(pageIndex);
			}
			else
			{
				page = loadPage(pageIndex);
			}
		}
		currentPage_ = page;
		return page;
	}
	
	static private Page createNewPage(int pageIndex)
	{
		return new Page(pageIndex);
	}
	
	private void returnPage(Page page)
		throws IOException
	{
		if(currentPage_ == page)
			return;
		pages_.putAtBegin(new Integer(page.getPageIndex()), page);
		// Pages taken off the end once the map exceeds UNSAVED_LIMIT are written back; without
		// that their changes would be lost.
		while(pages_.size() > UNSAVED_LIMIT)
		{
			Page lastPage = (Page)pages_.removeLast();
			savePage(lastPage);
		}
	}
	
	private Page loadPage(int pageIndex)
		throws IOException
	{
		file_.seek(pageIndex * PAGE_SIZE_IN_BYTES);
		// Reads exactly 2048 bytes into the shared pageBuffer_; a short file makes readFully throw
		// EOFException.
		file_.readFully(pageBuffer_);
		Page page = new Page(pageIndex);
		for(int i = 0; i < PAGE_SIZE; i++)
		{
			int offsetInPage = i*2;
			// Big-endian: the high byte comes first. The char cast keeps the low 16 bits, so bytes
			// 0xC3, 0xA9 give 0xC3A9 even though the shifted byte is negative.
			int c = (pageBuffer_[offsetInPage] << 8) +
				(0x00FF & pageBuffer_[offsetInPage + 1]);
			page.setChar(i, (char)c);
		}
		return page;
	}
	
	private void savePage(Page page)
		throws IOException
	{
		// Pages with no setChar since construction are skipped, so untouched new pages never
		// extend the file.
		if(page.isUnchanged())
			return;
		for(int i = 0; i < PAGE_SIZE; i++)
		{
			int offsetInPage = i*2;
			char c = page.charAt(i);
			pageBuffer_[offsetInPage] = (byte)(c >> 8);
			pageBuffer_[offsetInPage + 1] = (byte)c;
		}
		file_.seek(page.getPageIndex() * PAGE_SIZE_IN_BYTES);
		file_.write(pageBuffer_);
	}
	
	private int lengthInChars_;
	/**
	 * Scratch buffer shared by loadPage and savePage, so one instance must not be used from two
	 * threads at once.
	 */
	private byte[] pageBuffer_ = new byte[PAGE_SIZE_IN_BYTES];
	private RandomAccessFile file_;
	private LinkedHashMap pages_;
	private File tmpFile_;
	/**
	 * The page most recently obtained by getPage; it is held apart from pages_ so repeated access
	 * to one page skips the map lookup.
	 */
	private Page currentPage_;
	private FileDeleter hook_;
}
