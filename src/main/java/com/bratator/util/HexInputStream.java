/*
 * Decodes a stream of lowercase hexadecimal digit pairs into bytes, one byte per read call, using
 * the FILTER table built in the static block.
 */
package com.bratator.util;

import java.io.IOException;

public class HexInputStream extends java.io.InputStream {
	public HexInputStream(java.io.InputStream is) {
		is_ = is;
	}

	public int read() throws IOException {
		int high = is_.read();
		if(high == -1)
			return -1;
		int low = is_.read();
		// A trailing odd digit is dropped and reported as end of stream.
		if(low == -1)
			return -1;
		high = FILTER[high];
		if(high == -1)
			throw new IOException("Invalid stream format");
		low = FILTER[low];
		if(low == -1)
			throw new IOException("Invalid stream format");
		// The high digit goes into the upper nibble: "a3" gives (10 << 4) + 3 = 163, so results
		// stay within 0..255.
		return (high << 4) + low;
	}

	public void close() throws IOException {
		is_.close();
	}

	////////////////////////////////////////////////////////////////

	private static final int[] FILTER = new int[256];

	static {
		for(int i = 0; i < 256; i++)
			FILTER[i] = -1;
		for(int i = 0; i < 10; i++)
			FILTER['0' + i] = i;
		// Only lowercase a to f map to 10..15, so uppercase digits stay -1 and read rejects them.
		for(int i = 10; i < 16; i++)
			FILTER['a' + i - 10] = i;
	}

	private java.io.InputStream is_;
}
