/*
 * Serves the bytes that UTF8.stringToBytes makes from the string as a ByteArrayInputStream.
 */
package util;

import com.bratator.util.UTF8;

import java.io.ByteArrayInputStream;

public class StringInputStream extends ByteArrayInputStream {
	public StringInputStream(String src) {
		super(UTF8.stringToBytes(src));
	}
}
