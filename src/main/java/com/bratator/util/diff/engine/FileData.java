package com.bratator.util.diff.engine;

public class FileData
{
	public int buffered_chars()
	{
		// buffered_chars and buffer forward to bufferedFile, which must be set before they are
		// used.
		return bufferedFile.buffered_chars;
	}

	public void buffered_chars(int value)
	{
		bufferedFile.buffered_chars = value;
	}

	public Chars buffer()
	{
		return bufferedFile.buffer;
	}

	public static class BufferedFile
	{
		public Chars buffer;
		public int buffered_chars;
	}

	LineVector list;
	BufferedFile bufferedFile;
	final LP linbuf = new LP();		/* Pointer to\link{lines}; ith is recyclable*/
	int linbuf_base;	/* Smallest index not yet\link{freed}.*/
	int buffered_lines;	/* Number of\link{lines}in\link{linbuf}.*/
	int valid_lines;	/* Number of lines in\link{linbuf}that represent real lines.
							   Never greater than\link{buffered_lines}. */
	int alloc_lines;	/* Number of elements allocated in\link{linbuf}.*/
	final CharPointer prefix_end = new CharPointer();/* Pointer after prefix chars to ignore (newlines count)*/
	int prefix_lines;	/* Number of lines in common prefix */
	final CharPointer suffix_begin = new CharPointer();/* Pointer to beginning of suffix to ignore.*/
	final IntPointer equivs = new IntPointer(); /* Vector, indexed by line number, containing an equivalence code for  each line. It is this vector that is actually compared with that of another file to generate differences. */
	final IntPointer undiscarded = new IntPointer(); /* Vector, like the previous one except that the elements for discarded lines have been squeezed out. */
	final IntPointer realindexes = new IntPointer();/* Vector mapping virtual line numbers (not counting discarded lines) to real ones(counting those lines). Both are origin-0. */
	int nondiscarded_lines;	/* Number of lines that were not discarded. */
	/**
	 * Read through BitSetEx, so a lookup at a negative line number gives false.
	 */
	BitSetEx changed_flag;	/* Flags, indexed by line number, of the changed lines. */
	boolean missing_newline;
	int equiv_max;
};
