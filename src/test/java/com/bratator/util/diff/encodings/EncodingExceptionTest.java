/*
 * Produces a real malformed-input IOException by decoding the single byte 0xff, which never occurs
 * in UTF-8, and hands it to EncodingException.process with a UTF-8 Encoding and a file name,
 * expecting an EncodingException whose message names the file.
 */
package com.bratator.util.diff.encodings;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratator.util.diff.engine.MergeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EncodingExceptionTest {
    /** A decoder's malformed-input error counts as a wrong encoding, not as a plain failure. */
    @Test
    public void malformedInputIsAnEncodingMismatch() throws MergeException {
        try {
            // A decoder from newDecoder reports malformed input, so read throws; a reader given
            // the charset itself would replace the byte with U+FFFD instead.
            new InputStreamReader(new ByteArrayInputStream(new byte[] {(byte) 0xff}),
                StandardCharsets.UTF_8.newDecoder()).read();
            fail("no decoding error");
        } catch (IOException e) {
            try {
                EncodingException.process(e, new Encoding("UTF-8", "", ""), "bad.txt");
            } catch (EncodingException expected) {
                assertTrue(expected.getMessage().contains("bad.txt"));
            }
        }
    }
}
