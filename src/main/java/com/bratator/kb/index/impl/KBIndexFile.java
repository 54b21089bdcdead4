/*
 * Base for index files: a RandomAccessFile that adds fixed-width big-endian unsigned fields, with
 * ids in 2 bytes and pointers and quantities in 4. Reads assemble the bytes with shifts and throw
 * EOFException if any byte is missing; writes emit only the low bytes of the long, so larger
 * values wrap. The width methods report byte sizes that match these readers and writers.
 */
package com.bratator.kb.index.impl;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class KBIndexFile extends RandomAccessFile {
    protected static final int SIGNATURE = 0x534B4249;
    
    public KBIndexFile(File file, String mode) throws Exception {
        super(file, mode);
    }
    
    public int quantityWidth() {
        return 4;
    }
    
    public int idWidth() {
        return 2;
    }
    
    public int pointerWidth() {
        return 4;
    }

    public long readPointer() throws IOException {
        return readUnsignedInt();
    }

    public long readQuantity() throws IOException {
        return readUnsignedInt();
    }

    public void writePointer(long value) throws IOException {
        writeUnsignedInt(value);
    }

    public void writeQuantity(long value) throws IOException {
        writeUnsignedInt(value);
    }

    public long readId() throws IOException {
        // big-endian unsigned 16-bit value
        long ch1 = read();
        long ch2 = read();
        // read returns -1 at end of file, so OR-ing the bytes turns negative if either one was
        // missing.
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        // Bytes 0x01 and 0x02 give 258.
        return (ch1 << 8) + (ch2 << 0);
    }

    public void writeId(long value) throws IOException {
        // Only the low 16 bits are written; 70000 is stored as 0x11 0x70 and reads back as 4464.
        write((byte)((value >>> 8) & 0xFF));
        write((byte)((value >>> 0) & 0xFF));
    }

    /**
     * Reads a big-endian unsigned 32-bit value
     *
     */
    private long readUnsignedInt() throws IOException {
        long ch1 = read();
        long ch2 = read();
        long ch3 = read();
        long ch4 = read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // Bytes are widened to long before shifting, so 0xFF000000 reads as 4278190080 instead of
        // turning negative as an int would.
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    /**
     * Writes the low 32 bits of the value in big-endian order
     *
     */
    private void writeUnsignedInt(long value) throws IOException {
        // 70000 (0x00011170) is written as 00 01 11 70; bits above 32 are dropped.
        write((byte)((value >>> 24) & 0xFF));
        write((byte)((value >>> 16) & 0xFF));
        write((byte)((value >>>  8) & 0xFF));
        write((byte)((value >>>  0) & 0xFF));
    }
}
