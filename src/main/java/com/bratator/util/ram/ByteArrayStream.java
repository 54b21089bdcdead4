/*
 * Buffers up to size bytes in memory, written through a ByteArrayOutputStream and read back
 * through a ByteArrayInputStream built from a copy of the written bytes. countWrite_ and
 * countRead_ track progress; each write drops the input view so the next read sees the new bytes,
 * and reset clears both counters so the stream can be reused.
 */
package com.bratator.util.ram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayStream implements IStream interface using ByteArrayOutputStream
 * @see ByteArrayOutputStream
 */
class ByteArrayStream implements IStream {

  public ByteArrayStream(int size) {
    outputStream_ = new ByteArrayOutputStream(size);
    size_ = size;
    countWrite_ = 0;
    countRead_ = 0;
  }

  public void write(int b) {
    countWrite_++;
    outputStream_.write(b);
    inputStream_ = null;
  }

  public int write(byte[] b, int off, int len) throws IOException {
    // Bulk writes are cut to the remaining capacity: with size 100 and 90 already written, a len
    // of 30 writes 10, and the caller must put the other 20 elsewhere.
    int available = size_ - countWrite_;
    int currentLen = 0;
    if(available > 0 && len > 0) {
      currentLen = available < len ? available : len;
      countWrite_ += currentLen;
      outputStream_.write(b, off, currentLen);
      inputStream_ = null;
    }
    return currentLen;
  }

  public int read() throws IOException {
    // The input view is built from a copy of the buffer at the read position. A write drops it,
    // so later bytes are seen by the next read.
    int value = getInputStream().read();
    if (value != -1)
      countRead_++;
    return value;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    // Only bytes that were written and not yet read are copied out, and 0 rather than -1 is
    // returned when none remain.
    int available = countWrite_ - countRead_;
    int currentLen = 0;
    if(available > 0 && len > 0) {
      currentLen = available < len ? available : len;
      // The input view is created on demand.
      getInputStream().read(b, off, currentLen);
      countRead_ += currentLen;
    }
    return currentLen;
  }

  public boolean canRead() {
    return (countRead_ < countWrite_);
  }

  public void flush() throws IOException {
    outputStream_.flush();
  }

  public void close() throws IOException {
    // nothing to release
  }

  public boolean canWrite() {
    return (countWrite_ < size_);
  }

  public void reset() throws IOException {
    countWrite_ = 0;
    countRead_ = 0;
    outputStream_.reset();
    inputStream_ = null;
  }

  public int available() throws IOException {
    return getInputStream().available();
  }

  public long length() {
    return countWrite_;
  }

  private ByteArrayInputStream getInputStream() {
    if (inputStream_ == null) {
      byte[] data = outputStream_.toByteArray();
      // The view starts at countRead_, so bytes already read are skipped after a rebuild, and min
      // keeps that offset inside the array.
      int pos = Math.min(countRead_, data.length);
      inputStream_ = new ByteArrayInputStream(data, pos, data.length - pos);
    }
    return inputStream_;
  }

  private int size_;
  private int countWrite_;
  private int countRead_;
  private ByteArrayOutputStream outputStream_;
  private ByteArrayInputStream inputStream_;
}
