/*
 * Converts between Java chars and UTF-7 bytes. The outer class only builds lookup tables, once, in
 * the shared INSTANCE, which is created with optional punctuation disabled. Utf7Writer and
 * Utf7Reader read those tables and each keep their own bit buffer. A stream must therefore go
 * through one writer or reader in order, and a writer must be flushed or closed to end a pending
 * base64 run.
 */
package com.bratator.util.diff.encodings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.util.Arrays;

public class UTF7Encoding
{
	private static final String base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static final String directChars = "\t\n\r '(),-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final String optionalChars = "!\"#$%&*;<=>@[]^_`{|}";

	private final byte[] base64Bytes = new byte[64];

	/**
	 * Maps a 7-bit byte back to its 6-bit value, or -1 for bytes outside the base64 alphabet; the
	 * reader checks next < 128 before indexing.
	 */
	private final byte[] base64Values;

	/**
	 * Marks ASCII chars that are written as themselves instead of inside a base64 run.
	 */
	private boolean[] directEncode;

	private UTF7Encoding (boolean allowOptionals)
	{
		for (int i = 0; i < 64; i++) {
			base64Bytes[i] = (byte) base64Chars.charAt (i);
		}

		base64Values = new byte[128];
		for (int i = 0; i < 128; i++) {
			base64Values[i] = -1;
		}

		for (int i = 0; i < 64; i++) {
			base64Values[base64Bytes[i]] = (byte) i;
		}

		directEncode = new boolean[128];

		int count = directChars.length ();

		for (int i = 0; i < count; i++) {
			directEncode[directChars.charAt (i)] = true;
		}

		// INSTANCE passes false, so characters such as ';' are base64-encoded.
		if (allowOptionals) {
			count = optionalChars.length ();
			for (int i = 0; i < count; i++) {
				directEncode[optionalChars.charAt (i)] = true;
			}
		}
	}

	public static class Utf7Writer extends Writer
	{
		private OutputStream os_;

		private int bits_;

		/**
		 * -1 means no base64 run is open; 0 or more counts the pending bits in bits_ not yet
		 * emitted.
		 */
		private int bitCount_;

		public Utf7Writer (OutputStream os)
		{
			os_ = os;
			bits_ = 0;
			bitCount_ = -1;
		}


		public void write (char[] chars, int charIndex, int charCount) throws IOException
		{
			int ch;
			int charEnd = charIndex + charCount;

			try {
				while (charIndex < charEnd) {
					ch = chars[charIndex++];
					if (ch < 128 && INSTANCE.directEncode[ch]) {
						// A direct char ends the open run: leftover bits are padded with zeros to
						// a full sextet, then '-' is written.
						if (bitCount_ >= 0) {
							if (bitCount_ > 0) {
								// After ';' there are 4 pending bits of 0x3B; (0x3B << 2) & 0x3F =
								// 44 gives 's', completing "+ADs-".
								os_.write (INSTANCE.base64Bytes[(bits_ << (6 - bitCount_)) & 0x3F]);
							}

							os_.write ('-');
							bitCount_ = -1;
						}

						os_.write (ch);
						continue;
					}

					// A lone '+' outside a run would open one, so it is written as "+-".
					if (bitCount_ < 0 && ch == '+') {
						os_.write ('+');
						os_.write ('-');
						continue;
					}

					if (bitCount_ < 0) {
						os_.write ('+');
						bitCount_ = 0;
					}

					// High bits fall off as bits_ shifts; only the low bitCount_ bits, at most 21,
					// matter and the masks select them.
					bits_ = (bits_ << 16) | ch;
					bitCount_ += 16;

					// For ';' (0x3B) bitCount_ goes 16 to 10, emitting 'A' (0), then to 4,
					// emitting 'D' (3).
					while (bitCount_ >= 6) {
						bitCount_ -= 6;
						os_.write (INSTANCE.base64Bytes[(bits_ >> bitCount_) & 0x3F]);
					}
				}
			}
			catch (IndexOutOfBoundsException e) {
				// arguments charIndex and charCount can be corrupted -> this exception could be thrown
				throw new IllegalArgumentException ("conversion overflow");
			}
		}


		public void flush () throws IOException
		{
			// Flushing closes the run, so the next non-direct char opens a new '+' run.
			flushBits ();
			os_.flush ();
		}


		public void close () throws IOException
		{
			flushBits ();
			os_.close ();
		}

		private void flushBits () throws IOException
		{
			if (bitCount_ >= 0) {
				if (bitCount_ > 0) {
					os_.write (INSTANCE.base64Bytes[(bits_ << (6 - bitCount_)) & 0x3F]);
				}

				os_.write ('-');
				bitCount_ = -1;
			}
		}
	}

	public static class Utf7Reader extends Reader
	{
		private InputStream is_;

		private int bits_;

		private int bitCount_;

		private boolean firstByte_;

		public Utf7Reader (InputStream is)
		{
			is_ = is;
			bits_ = 0;
			bitCount_ = -1;
			firstByte_ = false;
		}


		public int read (char[] chars, int charIndex, int charsCount) throws IOException
		{
			int ch;
			int next;
			int charsRest = charsCount;
			int charStart;

			if (charsRest <= 0) {
				return 0;
			}

			charStart = charIndex;

			try {
				while (charsRest > 0 && (next = is_.read ()) != -1) {
					ch = -1;

					if (bitCount_ >= 0) {
						// A byte of 128 or more ends the run and is passed through unchanged as a
						// char.
						if (next >= 128) {
							ch = next;
							bitCount_ = -1;
						}
						else {
							byte value;
							if ((value = INSTANCE.base64Values[next]) >= 0) {
								firstByte_ = false;
								bits_ = (bits_ << 6) | (int) value;
								bitCount_ += 6;
								if (bitCount_ >= 16) {
									// Decoding "+ADs": the values 0, 3 and 44 give bits_ 236 with
									// bitCount_ 18, and (236 >> 2) = 59 is ';'; 2 bits stay
									// pending.
									ch = (bits_ >> (bitCount_ - 16)) & 0x0FFFF;
									bitCount_ -= 16;
								}
							}
							else {
								// "+-" decodes to '+'; otherwise '-' only ends the run, and any
								// other non-base64 byte ends it and is kept.
								if (next == '-') {
									if (firstByte_)
										ch = '+';
								}
								else {
									ch = next;
								}
								bitCount_ = -1;
							}
						}
					}
					else {
						if (next == '+') {
							bitCount_ = 0;
							firstByte_ = true;
						}
						else {
							ch = next;
						}
					}

					if (ch >= 0) {
						chars[charIndex++] = (char) ch;
						charsRest--;
					}
				}
			}
			catch (IndexOutOfBoundsException e) {
				// arguments charIndex and charsCount can be corrupted -> this exception could be thrown 
				throw new IllegalArgumentException ("conversion overflow");
			}

			int read = charIndex - charStart;
			
			// -1 is returned only when this call produced no char, even if it consumed bytes.
			return (read > 0) ? read : -1;
		}


		public void close () throws IOException
		{
			is_.close ();
		}
	}

	private final static UTF7Encoding INSTANCE = new UTF7Encoding (false);

	public static void main (String[] args) throws Throwable
	{
		String s1 = "package vccs+ADs-\n\nimport java.util.Iterator+ADs-\nimport java.util.Collection+ADs-";
		byte[] utf7;
		byte[] encoded;

		utf7 = s1.getBytes ("ASCII");
		encoded = new byte[14];
		// Splitting at 14 bytes falls inside "+ADs-", so decoding must carry state across the two
		// joined streams.
		byte[] rest = new byte[utf7.length - encoded.length];

		System.arraycopy (utf7, 0, encoded, 0, encoded.length);
		System.arraycopy (utf7, encoded.length, rest, 0, utf7.length - encoded.length);
		System.out.println (s1);
		s1 = readUtf7 (encoded, rest);
		encoded = writeUtf7 (s1);
		System.out.println (new String (encoded, "ASCII"));
		// Prints true when re-encoding the decoded text reproduces the input bytes exactly.
		System.out.println (Arrays.equals (utf7, encoded));
	}

	private static String readUtf7 (byte[] head, byte[] tail) throws IOException
	{
		Utf7Reader reader = new Utf7Reader (new SequenceInputStream (new ByteArrayInputStream (head), new ByteArrayInputStream (tail)));
		StringBuffer builder = new StringBuffer ();
		// A 3-char buffer forces the reader's bit state to survive between read calls.
		char[] chars = new char[3];
		int count;

		while ((count = reader.read (chars, 0, chars.length)) != -1) {
			String part = new String (chars, 0, count);

			System.out.println (part);
			builder.append (part);
		}

		return builder.toString ();
	}

	private static byte[] writeUtf7 (String unencoded) throws IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream ();
		Utf7Writer writer = new Utf7Writer (os);

		writer.write (unencoded);
		writer.close ();

		return os.toByteArray ();
	}
}
