package com.bratator.util.ram;

import com.bratator.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * RAM limited output stream.
 * Holds any data streams. Use {@link StreamPool} to receiving streams.
 * The subclasses of this class should override next method:
 * <ul>
 * <li> getPoolName
 * </ul>
 */
public abstract class RamLimitedOutputStream extends OutputStream {

  /**
   * Constructor.
   */
  protected RamLimitedOutputStream() throws IOException {
    // The first stream is a private ByteArrayStream, not taken from the pool. getPoolName runs
    // before subclass fields are set, and the pool must already exist, or an IOException is
    // thrown.
    super();
    streams_ = new LinkedList<IStream>();
    int size = StreamPoolManager.instance().getStreamSize(getPoolName());
    currentStream_ = new ByteArrayStream(size); // gets the first stream
    streams_.add(currentStream_);
  }

  /**
  * Return the name of pool from which we will take streams
  * @return name of pool
  */
  public abstract String getPoolName();

  /**
   * Get a stream to read data from this RAMLimitedOutputStream
   * @return input stream.
   * If called multiple times - returns empty input stream.
   */
  public InputStream getInputStream() {
    // Only the first call hands over the data. Read mode makes close leave the streams to the
    // returned reader, which closes them itself.
    if (currentMode_ == WRITE_MODE) {
      currentMode_ = READ_MODE;
      return new RamLimitedInputStream(streams_);
    } else
      return Streams.EMPTY_INPUT_STREAM;
  }

  @Override
  public void write(int b) throws IOException {
    check();
    currentStream_.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    int res;
    int currentOff = off;
    int currentLen = len;
    // Each pass writes what the current stream accepts. Example: 100 bytes with 24 free writes 24,
    // then 76 to a new stream.
    do {
      check();
      res = currentStream_.write(b, currentOff, currentLen);
      currentOff += res;
      currentLen -= res;
    } while(currentOff != off + len);
  }

  @Override
  protected void finalize() throws Throwable {
    close();
  }

  /**
   * This method must clean last stream, and release all streams to the pool
   */
  @Override
  public void close() throws IOException {
    // After getInputStream the reader owns the streams, so they are not released here.
    if (currentMode_ == WRITE_MODE) {
      if (streams_ != null) {
        Iterator it = streams_.iterator();
        while (it.hasNext()) {
          IStream stream = (IStream)it.next();
          stream.close();
        }
        streams_ = null;
        currentStream_ = null;
      }
    }
  }

  /**
   * Deliver all bytes to all streams
   */
  @Override
  public void flush() throws IOException {
    // Flush does nothing once the data has been handed to a reader.
    if (currentMode_ == WRITE_MODE)
      for(Iterator i = streams_.iterator(); i.hasNext(); )
        ((IStream)i.next()).flush();
  }

  public long size() {
    long size = 0;
    for(Iterator i = streams_.iterator(); i.hasNext();) {
      IStream stream = (IStream)i.next();
      size += stream.length();
    }
    return size;
  }

  private void check() throws IOException {
    // Loops until a writable stream is found. The pool returns reset or file streams, which accept
    // data.
    while (!currentStream_.canWrite()) {
      currentStream_ = StreamPoolManager.instance().getStream(getPoolName());
      streams_.add(currentStream_);
    }
  }

  /**
   * List of our streams
   */
  private List<IStream> streams_;

    /**
   * Current stream for reading and writing
   */
  private IStream currentStream_;

  /**
   * Current mode: WRITE_MODE or READ_MODE
   */
  private int currentMode_ = WRITE_MODE;

  private static final int WRITE_MODE = 1;
  private static final int READ_MODE = 2;
}
