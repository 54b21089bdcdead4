package com.bratator.util.ram;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import util.SequencedSizeableInputStream;

/**
 * Sequence of RAM limited output streams.
 * Holds any other streams and provides 
 * method that will create an input stream from all streams in order.
 */
public class SequenceRamLimitedOutputStream {
	/** Constructor */
	public SequenceRamLimitedOutputStream() {
		streams_ = new LinkedList<RamLimitedOutputStream>();
	}

	/**
	 * Add stream to sequence
	 * @param stream stream to add
	 * @return added stream
	 */
	public OutputStream addStream(RamLimitedOutputStream stream) {
		streams_.add(stream);
		return stream;
	}

	/**
	 * Get stream with data from all sequence streams
	 * @return input stream.
	 */
	public InputStream getInputStream() throws IOException {
		ArrayList<InputStream> streams = new ArrayList<InputStream>();
		int size = 0;
		for (RamLimitedOutputStream stream : streams_) {
			// Each call switches that stream to read mode, so calling this method a second time
			// yields empty data.
			InputStream inputStream = stream.getInputStream();
			streams.add(inputStream);
			// The total is taken from available() before any byte is read.
			size += inputStream.available();
		}
		// Data is read in the order the streams were added.
		return new SequencedSizeableInputStream(streams.iterator(), size);
	}

	private LinkedList<RamLimitedOutputStream> streams_;
}
