package com.bratator.util.ram;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class for storing streams for re-use
 */
class StreamPool {
  /**
   * Constructor
   * @param name
   * @param streamCount stream pool size
   * @param streamSize stream buffer size
   */
  public StreamPool(String name, int streamCount, int streamSize) {
    name_ = name;
    streamCount_ = streamCount;
    streamSize_ = streamSize;
    count_ = 0;
    streams_ = new LinkedList<IStream>();
    ReadWriteLock lock = new ReentrantReadWriteLock();
    readLock_ = lock.readLock();
    writeLock_ = lock.writeLock();
  }

  /**
   * @return stream size of this pool
   */
  public int getStreamSize() {
    return streamSize_;
  }

  /**
   * @throws IOException 
   * @return stream from this pool
   */
  public IStream getStream() throws IOException {
    // Fast path: an exhausted pool yields a file stream without taking the write lock.
    readLock_.lock();
    try {
      if(streams_.isEmpty() && count_ >= streamCount_)
        return new FileStream();
    } finally {
      readLock_.unlock();
    }
    // The state is checked again, because another thread may change it between releasing the read
    // lock and taking the write lock.
    writeLock_.lock();
    try {
      if (streams_.isEmpty())
        if (count_ < streamCount_) {
          // count_ counts array streams ever created, not streams in use. At most streamCount_
          // exist, and demand beyond that goes to temp files.
          count_++;
          return new PooledByteArrayStream(streamSize_, name_);
        } else
          return new FileStream();
      else
        return streams_.removeFirst();
    } finally {
      writeLock_.unlock();
    }
  }

  /**
   * Release stream to this pool
   * @param stream
   */
  public void releaseStream(IStream stream) throws IOException {
    // Reset happens outside the lock, and a reused stream always starts empty. Each stream must be
    // released once.
    stream.reset();
    writeLock_.lock();
    try {
      streams_.add(stream);
    } finally {
      writeLock_.unlock();
    }
  }

  private final String name_;
  private final int streamCount_;
  private final int streamSize_;
  private int count_;
  private final LinkedList<IStream> streams_;
  private final Lock readLock_;
  private final Lock writeLock_;
}
