package com.bratator.util.ram;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A pool of temporary IStream (should be used only to simple types for storing intermediate data).
 * This class provides methods for creating data IStream from pool.
 * If the pool is empty it creates a new data IStream.
 * If we exceeded the limit stream count,
 * a temp file backed IStream is returned.
 */
public class StreamPoolManager {

  /**
   * The single instance exists from class load.
   */
  static StreamPoolManager instance() {
    return instance_;
  }

  /**
   * An existing name keeps its old pool; the new count and size are ignored.
   */
  public static void createPool(String name, int streamCount, int streamSize) {
    instance_.createPoolPrivate(name, streamCount, streamSize);
  }

  /**
   * Stream size in pool returned by this method
   * @return stream size for pool
   * @throws IOException 
   */
  public int getStreamSize(String poolName) throws IOException {
    // The pool must be created first; an unknown name throws IOException.
    return getPool(poolName).getStreamSize();
  }

  /**
   * Try to take a stream from a pool.
   * If the pool is empty, then just creates a new stream
   * @return stream to store any data
   * @throws IOException 
   */
  public IStream getStream(String poolName) throws IOException {
    return getPool(poolName).getStream();
  }

  /**
   * Returns the stream into the pool and frees the memory.
   * It is called by the corresponding streams in their method close ().
   * Note. The method close() must always be called at the end of the work with streams,
   * otherwise there is a memory leak.
   * @param poolName
   * @param stream 
   * @throws IOException
   */
  public void releaseStream(String poolName, IStream stream) throws IOException {
    // Same lookup rule: the pool must already exist.
    getPool(poolName).releaseStream(stream);
  }

  private StreamPoolManager() {
    ReadWriteLock lock = new ReentrantReadWriteLock();
    readLock_ = lock.readLock();
    writeLock_ = lock.writeLock();
  }

  private void createPoolPrivate(String name, int streamCount, int streamSize) {
    writeLock_.lock();
    try {
      // instance_ is this object, so this is the same map as pools_.
      if (!instance_.pools_.containsKey(name)) {
        StreamPool pool = new StreamPool(name, streamCount, streamSize);
        instance_.pools_.put(name, pool);
      }
      // else we already have such a pool
    } finally {
      writeLock_.unlock();
    }
  }

  private StreamPool getPool(String poolName) throws IOException {
    StreamPool pool;
    // Lookups share the read lock. The map changes only under the write lock in createPoolPrivate.
    readLock_.lock();
    try {
      pool = pools_.get(poolName);
    } finally {
      readLock_.unlock();
    }
    // Checking outside the lock is enough, because pools are never removed.
    if (pool == null)
      throw new IOException("Cannot find pool by name: " + poolName);
    return pool;
  }

  private static final StreamPoolManager instance_ = new StreamPoolManager();

  /**
   * Map for storing pools by their names
   */
  private final Map<String, StreamPool> pools_ = new HashMap<String, StreamPool>();

  private final Lock readLock_;
  private final Lock writeLock_;
}
