package com.bratator.util.ram;

import java.io.IOException;

/**
 * RAMLimitedStream classes should implement the IStream interface. 
 * This interface provide unifying methods for read (get) and write (set) of streams in pools.
 */
interface IStream {

  /**
   * Write single byte
   * @param b 
   */
  public void write(int b) throws IOException;

  /**
   * Write data
   * @param b a data
   * @param off start write position
   * @param len count write bytes
   * @return count of written bytes
   * @throws IOException
   */
  public int write(byte[] b, int off, int len) throws IOException;

  /**
   * Stream is ready for write operation
   * @return true - stream is ready for writing, false - need other stream for writing
   */
  public boolean canWrite();

  /**
   * @return next byte from stream
   * @throws IOException
   */
  public int read() throws IOException;

  /**
   * Read bytes from stream
   * @param b receiving array
   * @param off start of reading
   * @param len count of bytes to read
   * @return count of bytes actually read
   * @throws IOException
   */
  public int read(byte[] b, int off, int len) throws IOException;

  /**
   * Stream is ready for read operation
   * @return true - stream is writen and ready for reading, false - need continue writing
   */
  public boolean canRead();

  public void flush() throws IOException;

  /**
   * Pooled implementations return themselves to their pool instead of discarding data.
   */
  public void close() throws IOException;

  /**
   * Called by the pool on release, before the stream is handed out again.
   */
  public void reset() throws IOException;

  /**
   * May create the read view as a side effect.
   */
  public int available() throws IOException;

  /**
   * Counts bytes written, not bytes left to read.
   */
  public long length();
}
