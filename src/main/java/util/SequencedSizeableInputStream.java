/*
 * Reads the InputStreams handed out by an iterator one after another as a single stream. It stops
 * after available_ bytes even if the streams hold more. nextStream closes the finished stream
 * before taking the next, and the constructor opens the first one at once.
 */
package util;

import java.io.IOException;
import java.util.Iterator;

public class SequencedSizeableInputStream extends java.io.InputStream {
    public SequencedSizeableInputStream(Iterator streams, int available) {
        streams_ = streams;
        available_ = available;

        try {
            nextStream();
        }
        catch (IOException ex) {
            throw new Error("panic");
        }
    }

    public int available() {
        return available_;
    }

	public int read() throws IOException {
		while ((in_ != null) && (available_ > 0)) {
			int c = in_.read();
			if (c == -1)
				nextStream();
			else {
				available_--;
				return c;
			}
		}
		return -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
        if (b == null)
            throw new NullPointerException();

        if (len == 0)
            return 0;

        if ((off < 0) || (off > b.length) || (len < 0) || (off + len > b.length) ||
                   (off + len < 0)) {
            throw new IndexOutOfBoundsException();
        }


		while ((in_ != null) && (available_ > 0)) {
			// Reads from one stream per call and never more than the bytes still allowed, so a
			// call may return fewer than len.
			int n = in_.read(b, off, Math.min(len, available_));
			if (n > 0) {
				available_ -= n;
				return n;
			}
			else if (n == -1)
				nextStream();
		}
		return -1;
    }

	public void close() throws IOException {
		// Closes the current stream and every stream left in the iterator.
		do {
			nextStream();
		}
		while (in_ != null);
	}

	private final void nextStream() throws IOException {
		if (in_ != null)
			in_.close();
		if (streams_.hasNext()) {
			in_ = (java.io.InputStream)streams_.next();
			if(in_ == null)
				throw new NullPointerException();
		}
		else
			in_ = null;
	}

	private Iterator streams_;
	private int available_;
    private java.io.InputStream in_;
}
