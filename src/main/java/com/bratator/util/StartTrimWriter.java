/*
 * Wraps a Writer and drops all whitespace at the start of the output, then passes everything
 * through once the first non-whitespace character has been written. flush and close go straight to
 * the wrapped writer.
 */
package com.bratator.util;

import java.io.IOException;
import java.io.Writer;

public class StartTrimWriter extends Writer {

    public StartTrimWriter(Writer writer) {
        writer_ = writer;
        done_ = false;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {

        if (!done_) {
            // A chunk made only of whitespace is dropped whole and done_ stays false, so writing "
            // " and then " ab" outputs "ab".
            for (int i = 0; i < len; i++) {
                if (!Character.isWhitespace(cbuf[off + i])) {
                    done_ = true;
                    writer_.write(cbuf, off + i, len - i);
                    return;
                }
            }
        } else {
            writer_.write(cbuf, off, len);
        }
    }

    @Override
    public void flush() throws IOException {
        writer_.flush();
    }

    @Override
    public void close() throws IOException {
        writer_.close();
    }

    final private Writer writer_;
    private boolean done_;
}
