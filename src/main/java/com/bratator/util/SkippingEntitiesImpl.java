/*
 * Reads bytes from the begin text, then the stream, then the end text, and drops each run from '&'
 * through the next ';', so "a&amp;b" yields "ab". read(byte[]) pulls bytes one at a time through
 * readNextByte, which uses read() over a shared 1024-byte buffer that moves through the three
 * sources in order. When the last source is used up, EndOfStreamException sets isEOF_, and from
 * then on every read stops at once.
 */
package com.bratator.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import util.BinaryDataImpl;

public class SkippingEntitiesImpl implements BinaryDataImpl {

    /**
     * This signals that all three sources are used up; it is caught only in readNextByte and
     * turned into isEOF_.
     */
    private class EndOfStreamException extends util.Exception {}


    public SkippingEntitiesImpl(InputStream in) {
        this("", in, "");
    }

    public SkippingEntitiesImpl(String begin, InputStream in, String end) {
        // A null begin or end text is treated as empty.
        sources_[0] = new ByteArrayInputStream(begin == null? new byte[0] : UTF8.stringToBytes(begin));
        sources_[1] = in;
        sources_[2] = new ByteArrayInputStream(end == null? new byte[0] : UTF8.stringToBytes(end));
        srcIndex_ = 0;

        buf_ = new byte[1024];
        len_ = 0;
        pos_ = 0;
    }


    @Override
    public int getSize() {
        return 0;
    }


    @Override
    public boolean isEOF() {
        return isEOF_;
    }


    @Override
    public int read(byte[] a) throws util.Exception {
        try {
            int idx = 0;
            for (; idx < a.length; ++idx) {
                byte c = readNextByte();
                // End of input is detected from isEOF_, not from the -1 value, so a data byte of
                // 0xFF is still stored. With 3 bytes left and a 10-byte array, the method returns
                // 3.
                if (isEOF_)
                    return idx;
                a[idx] = c;
            }
            return idx;


        } catch (IOException e) {
            throw new util.Exception(e);
        }
    }

    @Override
    public BinaryDataImpl duplicate() throws util.Exception {
        return null;
    }


    @Override
    public boolean isEmpty() {
        // This becomes true only after a read reaches the end, not before any reading.
        return isEOF_;
    }


    @Override
    public void close() {
        try {
            // An IOException from close is swallowed.
            for (InputStream source: sources_)
                source.close();
        } catch (IOException e) { }
    }


    private void skipEntity() throws IOException, EndOfStreamException {
        byte c;
        do {
            // An entity may span buffer refills. If the input ends before ';', the exception
            // reaches readNextByte, which sets EOF and drops the partial entity.
            c = read();
        } while (c != ';');
    }


    private byte readNextByte() throws IOException {
        try {
            while (true) {
                byte c = read();
                if (c == '&')
                    skipEntity();
                else
                    return c;
            }
        } catch (EndOfStreamException e) {
            isEOF_ = true;
            return -1;
        }
    }


    private byte read() throws IOException, EndOfStreamException {
        if (isEOF())
            return -1;

        if (pos_ == len_) {
            // need to read more from current source

            pos_ = 0;
            // InputStream.read may return -1 or 0. The loop below moves to the next source while
            // len_ <= 0, so an empty begin text is skipped at once.
            len_ = getCurrentSource().read(buf_);

            // skip all empty (and completed) sources
            while (len_ <= 0) {
                InputStream in = moveCursorToNextSource();
                len_ = in.read(buf_);
            }
        }

        byte c = buf_[pos_];
        ++pos_;
        return c;
    }


    private InputStream getCurrentSource() throws EndOfStreamException {
        // srcIndex_ equals the length only after the last source is used up.
        if (srcIndex_ == sources_.length)
            throw new EndOfStreamException();
        return sources_[srcIndex_];
    }


    private InputStream moveCursorToNextSource() throws EndOfStreamException {
        ++srcIndex_;
        if (srcIndex_ == sources_.length)
            throw new EndOfStreamException();
        return sources_[srcIndex_];
    }


    private boolean isEOF_;

    private byte[] buf_;
    private int len_;
    private int pos_;

    private InputStream[] sources_ = new InputStream[3];
    private int srcIndex_;

}
