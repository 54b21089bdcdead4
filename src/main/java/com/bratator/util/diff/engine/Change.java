package com.bratator.util.diff.engine;

public class Change
{
	/* Previous or next edit command.  */
	public Change link_;
	/* Number of lines inserted by this change. */
	public int inserted;
	/* Number of lines deleted by this change. */
	public int deleted;
	/* Line number of the first deleted line.  */
	public int line0;
	/* Line number of the first inserted line. */
	public int line1;
	/* Ignore these changes. */
	public boolean ignore;

	public Change()
	{
		this.line0 = 0;
		this.inserted = 0;
		this.deleted = 0;
		this.ignore = false;
	}
	
	public boolean isInsertion()
	{
		return (inserted != 0);
	}
	
	/**
	* Tell whether this change starts later than a certain line.
	*/
	public boolean after(int line)
	{
		return line < line0;
	}
	
	/**
	* Return the line number of the start of this change.
	*/
	public int getStartLine()
	{
		return line0;
	}
	
	// Tell whether this change is a deletion and if so, whether a certain line
	// is deleted by it.
	public boolean includes(int line)
	{
		// A pure insertion (deleted == 0) includes no line; otherwise it covers line0 through
		// line0 + deleted - 1.
		return deleted != 0 && line0 <= line && line < line0 + deleted;
	}
	
	public boolean isEqualTo(Change ch)
	{
		// Compares positions and counts only; ignore and link_ are not compared.
		return (line0 == ch.line0 && line1 == ch.line1 &&
				deleted == ch.deleted && inserted == ch.inserted);
	}
}
