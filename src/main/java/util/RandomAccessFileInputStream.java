/*
 * Reads selected byte ranges of a RandomAccessFile as one continuous stream. Ranges collects
 * [begin, end) spans and merges each new span into the last one when they overlap or touch. The
 * stream walks that list in order, with pos_ holding the absolute file offset and currentRange_
 * the span being read. Single-byte reads go through a 1024-byte buffer, while bulk reads copy what
 * the buffer holds and read the rest straight from the file. Closing drops only the buffer; the
 * caller still closes the file.
 */
package util;

import com.bratator.util.Streams;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class RandomAccessFileInputStream extends java.io.InputStream {
    public static class Ranges {
        public Ranges() {
            list_ = new ArrayList<Range>();
        }

        /**
         * Merges specified range with existing ranges.
         * <p>
         * Adds a range of bytes to the set of ranges. If the range
         * starts within or right at the end of the last range, then it's
         * merged. In all other cases it's added as separate range.
         * </p>
         *
         * @param begin The start of range.
         * @param end The end of range (not including).
         */

        public void addRange(long begin, long end) {
            if (begin < 0)
                throw new IllegalArgumentException(
                        "begin < 0 {" + begin + " < 0}"
                );
            if (end < 0)
                throw new IllegalArgumentException(
                        "end < 0 {" + end + " < 0}"
                );
            if (begin > end)
                throw new IllegalArgumentException(
                        "begin > end {" + begin + " > " + end + "}"
                );

            // Empty spans are skipped, so no stored range is empty. E.g. adding [0,10), [10,20)
            // and [25,30) stores [0,20) and [25,30).
            if (begin == end) {
                return;
            }

            if (last_ != null) {
                if (last_.mergeRange(begin, end))
                    return;
            }

            last_ = new Range(begin, end);
            list_.add(last_);
        }

        private ArrayList<Range> getRangeList() {
            return list_;
        }

        private Ranges(long begin, long end) {
            last_ = new Range(begin, end);
            list_ = new ArrayList<Range>(1);
            list_.add(last_);
        }

        private Range last_;
        private ArrayList<Range> list_;
    }

    public RandomAccessFileInputStream(RandomAccessFile raf)
			throws IOException {
	    this(raf, 0, raf.length());
    }

    public RandomAccessFileInputStream(RandomAccessFile raf, long origin, long end) {
        this(raf, new Ranges(origin, end));
    }

    public RandomAccessFileInputStream(RandomAccessFile raf, Ranges ranges) {
	    raf_ = raf;
	    ranges_ = ranges.getRangeList();
	    currentRangeIndex_ = 0;
	    // With no ranges, the empty range [0,0) makes the first read return -1.
	    currentRange_ = ranges_.isEmpty() ? new Range(0,0) : ranges_.get(0);
	    pos_ = currentRange_.begin_;
	    bufPos_ = -1;
    }

	public int read() throws IOException {
	    if (pos_ < currentRange_.begin_) {
	        return -1;
	    }
    	// At the end of a span, moves to the start of the next one; past the last span the stream
    	// ends.
    	if (pos_ >= currentRange_.end_) {
    		if (currentRangeIndex_ >= ranges_.size() - 1)
    			return -1;
    		currentRangeIndex_ ++;
    		currentRange_ = ranges_.get(currentRangeIndex_);
    		pos_ = currentRange_.begin_;
		}
	    // Refills when the buffer was never filled or pos_ lies outside it; fillBuffer stops at
	    // the current range end, so buffered bytes never cross into a gap.
	    if (bufPos_ == -1 || pos_ < bufPos_ || pos_ >= bufPos_ + bufLen_) {
		    fillBuffer(pos_);
	    }
	    if (bufLen_ == -1) {
		    return -1;
	    }
		// Masks to 0..255 so a byte such as 0xFF is not returned as -1.
		return 0xFF & buf_[(int)(pos_++ - bufPos_)];
    }

	public int read(byte[] b, int off, int len) throws IOException {
	    if (b == null) throw new NullPointerException();
        if (off < 0 || off > b.length || len < 0 || off + len > b.length
							|| off + len < 0) throw new IndexOutOfBoundsException();
	    if (pos_ < currentRange_.begin_) return -1;
    	if (pos_ >= currentRange_.end_) {
    		if (currentRangeIndex_ >= ranges_.size() - 1)
    			return -1;
    		currentRangeIndex_ ++;
    		currentRange_ = ranges_.get(currentRangeIndex_);
    		pos_ = currentRange_.begin_;
		}
		// A bulk read never crosses a range end, so at a boundary it may return fewer bytes than
		// asked.
		if (pos_ + len > currentRange_.end_)
			len = (int)(currentRange_.end_ - pos_);
		if (len <= 0)
			return 0;
		int part = 0;
		// E.g. with the buffer at 100 holding 1024 bytes, pos_ 1120 and len 10, 4 bytes come from
		// the buffer and the other 6 are read from the file at 1124.
		if (bufPos_ != -1 && pos_ >= bufPos_ && pos_ < bufPos_ + bufLen_) {
			part = Math.min((int)(bufPos_ + bufLen_ - pos_), len);
			System.arraycopy(buf_, (int)(pos_ - bufPos_), b, off, part);
		}
		if (len > part) {
			raf_.seek(pos_ + part);
			int r = raf_.read(b, off + part, len - part);
			if (r < 0 && part == 0)
				return -1;
			len = Math.max(r, 0) + part;
		}
		pos_ += len;
		return len;
    }

	/**
	 * Walks forward through whole remaining spans, then clamps at the end of the last one and
	 * reduces n by the overshoot. With ranges [0,10) and [20,30) and pos_ 5, skip(30) moves to 20,
	 * clamps the remaining 25 to 10, ends at 30 and returns 15. A negative n skips nothing.
	 */
	public long skip(long n) throws IOException {
		long remaining = n;
		while (remaining > currentRange_.end_ - pos_ &&
					   currentRangeIndex_ < ranges_.size() - 1)
		{
			remaining -= currentRange_.end_ - pos_;
			currentRangeIndex_ ++;
			currentRange_ = ranges_.get(currentRangeIndex_);
			pos_ = currentRange_.begin_;
		}
		if (pos_ + remaining > currentRange_.end_) {
			n -= pos_ + remaining - currentRange_.end_;
			remaining = currentRange_.end_ - pos_;
		}
		if (n < 0)
			return 0;
		pos_ += remaining;
	    return n;
    }

	/**
	 * Sums the bytes left in the current range and in all later ones.
	 */
	public int available() throws IOException {
		int n = (int)(currentRange_.end_ - pos_);
		for (int i = currentRangeIndex_ + 1; i < ranges_.size(); i++) {
			Range range = ranges_.get(i);
			n += (int)(range.end_ - range.begin_);
		}
	    return n;
    }

	private void fillBuffer(long bufPos) throws IOException {
    	if (buf_ == null)
    		buf_ = new byte[1024];
		raf_.seek(bufPos);
		bufLen_ = raf_.read(buf_, 0, (int)Math.min(buf_.length, currentRange_.end_ - pos_));
		bufPos_ = bufPos;
	}

	public void close() {
	    if (buf_ != null) {
		    buf_ = null;
	    }
	    bufPos_ = -1;
    }

	/**
	 * Searches bytes begin..end of the file for str and turns a hit into an absolute offset by
	 * adding begin. A -1 from Streams.find stays -1, and an IOException also gives -1.
	 */
	public static int
	search(RandomAccessFile raf, int begin, int end, String str)
	{
		java.io.InputStream in =
			new RandomAccessFileInputStream(raf, begin, end);
		int result;
		try {
			try {
	        	result = Streams.find(in, str);
	        	if (result != -1)
	        		result += begin;
			}
			finally {
		        in.close();
		    }
        }
        catch (IOException e) {
        	result = -1;
        }
		return result;
	}

    private RandomAccessFile raf_;
    private ArrayList<Range> ranges_;
    private long pos_;
    private Range currentRange_;
    private int currentRangeIndex_;
    private long bufPos_;
    private int bufLen_;
    private byte buf_[];

    private static class Range {
        public Range(long begin, long end) {
            begin_ = begin;
            end_ = end;
        }

        /**
         * Merges specified range with this instance.
         * Returns true if merging succeeded, false if
         * ranges cannot be merged and should be stored
         * separately.
         */

	    public boolean mergeRange(long begin, long end) {
		    // Spans must be added in ascending begin order; one that starts before the last stored
		    // span is rejected, e.g. [5,8) after [25,30).
		    if (begin < this.begin_) {
                throw new IllegalArgumentException(
                        "begin before current range {"
                        + begin + " < " + this.begin_ + "}"
                );
            }
            if (begin > this.end_)
                return false;
            if (end > this.end_)
                this.end_ = end;
            return true;
	    }

	    private long begin_;
	    private long end_;
    }
}
