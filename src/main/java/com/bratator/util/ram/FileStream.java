/*
 * Backs a stream with a new temporary file, writing through one file output stream and reading
 * through a separate input stream on the same file. It has no size limit, so canWrite and canRead
 * always return true. close closes both streams and deletes the file.
 */
package com.bratator.util.ram;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileStream implements IStream interface using temp files for data reading and writing.
 *  
 * All the methods (except for the {@link #close()} now works as delegators to file's streams.
 * @see File
 */
class FileStream implements IStream {

  public FileStream() throws IOException {
    file_ = File.createTempFile("ramlimited", ".tmp");
    outputStream_ = new FileOutputStream(file_);
    inputStream_ = new FileInputStream(file_);
  }

  public void write(int b) throws IOException {
    outputStream_.write(b);
  }

  public int write(byte[] b, int off, int len) throws IOException {
    outputStream_.write(b, off, len);
    // Reports the whole range as written, since the file accepts all of it.
    return len;
  }

  public int read() throws IOException {
    return inputStream_.read();
  }

  public int read(byte[] b, int off, int len) throws IOException{
    return inputStream_.read(b, off, len);
  }

  public boolean canRead() {
    return true;
  }

  public void flush() throws IOException {
    outputStream_.flush();
  }

  public void close() throws IOException {
    outputStream_.close();
    inputStream_.close();
    file_.delete();
  }

  public boolean canWrite() {
    return true;
  }

  public void reset() throws IOException {
    inputStream_.reset();
  }

  public int available() throws IOException {
    return inputStream_.available();
  }

  public long length() {
    return file_.length();
  }

  private File file_;
  private FileOutputStream outputStream_;
  private FileInputStream inputStream_;
}
