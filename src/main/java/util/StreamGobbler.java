/*
 * Drains an input stream on its own thread, which the constructor starts, and collects the text
 * for getText. With no prefix and UNLIMITED, the whole stream is read at once. Otherwise each line
 * gets the prefix and the platform line separator, up to the size limit. When done, the stream is
 * closed and threads waiting on this object are notified.
 */
package util;

import com.bratator.util.Streams;
import com.bratator.util.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {
    /**
     * 131072 characters, that is 128 × 1024.
     */
    public static final int TEXT_LIMIT = 128 * 0x400;

    /**
     * If <code>UNLIMITED</code> is passed as limit argument, then
     * unlimited number of characters will be placed into internal buffer.
     */

    public static final int UNLIMITED = -1;

	private static final String ENDL = System.getProperty("line.separator");

    public StreamGobbler(java.io.InputStream is, String prefix, int sizeLimit) {
        is_ = is;
        prefix_ = prefix;
        text_ = new StringBuilder();
        sizeLimit_ = sizeLimit;
        start();
    }

    public StreamGobbler(java.io.InputStream is, String prefix) {
        this(is, prefix, TEXT_LIMIT);
    }

    @Override
	public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(is_);
            BufferedReader br = new BufferedReader(isr);
            if (canReadEntireStream()) {
            	text_.append(Streams.getStringAndClose(br));
            }
            else {
            	readWithPrefix(br);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                is_.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            notifyAll();
        }
    }

	private boolean canReadEntireStream() {
		return Strings.isEmpty(prefix_) && sizeLimit_ == UNLIMITED;
	}

	private void readWithPrefix(BufferedReader br) throws IOException {
		String prefix = prefix_ != null ? prefix_ : "";
		String line;
		while ((line = br.readLine()) != null) {
		    // Lines past the limit are still read, so the source is drained. The check comes
		    // before appending, so the text can exceed the limit by one line: with a limit of 10
		    // and 8 characters held, a 20-character line is still added.
		    if (isLimitNotReached()) {
		    	text_.append(prefix).append(line).append(ENDL);
		    }
		}
	}
	
    private boolean isLimitNotReached() {
    	if (sizeLimit_ < 0) {
			return true;
		}
		return text_.length() < sizeLimit_; 
	}

	public String getText() {
        return text_.toString();
    }

    private java.io.InputStream is_;
    private String prefix_;
    private StringBuilder text_;
    private int sizeLimit_;
}
