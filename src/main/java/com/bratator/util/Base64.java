package com.bratator.util;

/**
 * Class to encode and decode byte arrays in a modified Base64 format.
 * 
 * An encoded string is the decimal length of the data, a '|' delimiter and
 * groups of four characters taken from a 64-symbol alphabet of letters,
 * digits, '-' and '+'.
 */
public class Base64 {
	/**
	 * The position of a symbol in this string is its 6-bit value; encoding and decoding both
	 * depend on this order.
	 */
	private static final String CODES_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+";

	private static final char[] INT_TO_CHARS;
	private static final int[] CHARS_TO_INT;

	/**
	 * Initializes INT_TO_CHARS and CHARS_TO_INT arrays
	 */
	static {
		int len = CODES_STRING.length();
		INT_TO_CHARS = new char[len];
		for (int i = 0; i < len; i++) {
			INT_TO_CHARS[i] = CODES_STRING.charAt(i);
		}

		// Characters outside the alphabet map to -1; a character above 255 would fall outside this
		// table.
		CHARS_TO_INT = new int[256];
		for (int i = 0; i < 256; i++) {
			CHARS_TO_INT[i] = -1;
		}
		for (int i = 0; i < INT_TO_CHARS.length; i++) {
			CHARS_TO_INT[INT_TO_CHARS[i]] = i;
		}
	}

	/**
	 * Encodes passed bytes to safe string. The string contains only symbols:
	 * 0..9, a..z, A..Z, '-', '+' and the '|' delimiter
	 * 
	 * @param bytes
	 * @return encoded string
	 */
	public static String encode(final byte[] bytes) {

		// For example, encoding the single byte 0 gives "1|aaaa"; the extra 10 characters leave
		// room for the length and '|'.
		final StringBuilder sb = new StringBuilder(
				calculateStringBufferSize(bytes));
		sb.append(bytes.length);
		sb.append('|');
		final int partsNumber = bytes.length / 3;
		int pos = 0;
		for (int i = 0; i < partsNumber; i++) {
			encodeThreeBytes(sb, bytes[pos], bytes[pos + 1], bytes[pos + 2]);
			pos += 3;
		}
		// A final 1 or 2 bytes are padded with zeros into a full four-character group; the length
		// prefix lets decode drop the padding.
		final int restLength = bytes.length % 3;
		if (restLength == 2) {
			encodeThreeBytes(sb, bytes[pos], bytes[pos + 1], (byte) 0);
		} else if (restLength == 1) {
			encodeThreeBytes(sb, bytes[pos], (byte) 0, (byte) 0);
		}
		return sb.toString();
	}

	private static int calculateStringBufferSize(final byte[] bytes) {
		return ((bytes.length + 2) / 3) * 4 + 10;
	}

	/**
	 * Decodes modified Base64 string and returns the originating array of bytes
	 * 
	 * @param string
	 * @return decoded array of bytes
	 */
	public static byte[] decode(final String string) {
		// The length prefix, not the string length, sets the output size. A string without '|'
		// makes the substring throw; cannotBeDecoded detects that.
		final int delimPos = string.indexOf('|');
		final int length = Integer.parseInt(string.substring(0, delimPos));
		final byte[] bytes = new byte[length];
		final int partsNumber = bytes.length / 3;
		int bytesPos = 0;
		int stringPos = delimPos + 1;
		for (int i = 0; i < partsNumber; i++) {
			decodeFourChars(string, stringPos, bytes, bytesPos, 3);
			stringPos += 4;
			bytesPos += 3;
		}
		final int restLength = bytes.length % 3;
		if (restLength == 2) {
			decodeFourChars(string, stringPos, bytes, bytesPos, 2);
		} else if (restLength == 1) {
			decodeFourChars(string, stringPos, bytes, bytesPos, 1);
		}
		return bytes;
	}
	
	/**
	 * Checks encoded value for structural correctness
	 * @param data String to check
	 * @return true if data structure is invalid, false otherwise
	 */
	public static boolean cannotBeDecoded(String data) {
		// Only checks for the delimiter, not the digits or the alphabet.
		return data == null || !data.contains("|");
	}

	/**
	 * Decodes four characters
	 * 
	 * @param string
	 *            characters source
	 * @param stringPos
	 *            position from which decoding starts
	 * @param bytes
	 *            destination array
	 * @param bytesPos
	 *            position in the destination array
	 * @param bytesNumber
	 *            number of bytes, that must be decoded (1, 2 or 3)
	 */
	private static void decodeFourChars(final String string, final int stringPos,
			final byte[] bytes, final int bytesPos, final int bytesNumber) {
		int stringPosLocal = stringPos;
		final int c1 = CHARS_TO_INT[string.charAt(stringPosLocal++)];
		final int c2 = CHARS_TO_INT[string.charAt(stringPosLocal++)];
		final int c3 = CHARS_TO_INT[string.charAt(stringPosLocal++)];
		final int c4 = CHARS_TO_INT[string.charAt(stringPosLocal++)];
		// Each byte takes 6 bits from one character and 2 from the next; the byte cast drops the
		// higher bits.
		final byte b1 = (byte) ((c1 << 2) | (c2 >> 4));
		final byte b2 = (byte) ((c2 << 4) | (c3 >> 2));
		final byte b3 = (byte) ((c3 << 6) | c4);
		int bytesPosLocal = bytesPos;
		if (bytesNumber > 0) {
			bytes[bytesPosLocal++] = b1;
			if (bytesNumber > 1) {
				bytes[bytesPosLocal++] = b2;
				if (bytesNumber > 2) {
					bytes[bytesPosLocal] = b3;
				}
			}
		}
	}

	/**
	 * Encodes three bytes
	 * 
	 * @param sb
	 *            string builder(string destination)
	 * @param b1
	 * @param b2
	 * @param b3
	 */
	private static void encodeThreeBytes(final StringBuilder sb, final byte b1,
			final byte b2, final byte b3) {
		// Bytes are sign-extended when shifted, so the masks keep only the wanted bits: (byte)0xFF
		// >> 2 is -1, and & 0x3f gives 63, which is '+'.
		final int c1 = (b1 >> 2) & 0x3f;
		final int c2 = ((b1 & 3) << 4) | ((b2 >> 4) & 0x0f);
		// Masks b3's two top bits after the sign-extending shift.
		final int c3 = ((b2 & 0x0f) << 2) | (b3 >> 6 & 0x3);
		final int c4 = (b3) & 0x3f;
		sb.append(INT_TO_CHARS[c1]);
		sb.append(INT_TO_CHARS[c2]);
		sb.append(INT_TO_CHARS[c3]);
		sb.append(INT_TO_CHARS[c4]);
	}
}
