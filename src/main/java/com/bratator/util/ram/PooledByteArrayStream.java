package com.bratator.util.ram;

import java.io.IOException;

/**
 * PooledStream holds a reference to the name of the pool for the release return to this pool.
 * @see PooledByteArrayStream
 */
class PooledByteArrayStream extends ByteArrayStream {

  public PooledByteArrayStream(int size, String poolName) {
    super(size);
    poolName_ = poolName;
  }

  @Override
  public void close() throws IOException {
    // The pool resets the stream and hands it out again, so it must not be used after close.
    StreamPoolManager.instance().releaseStream(poolName_, this);
  }

  private String poolName_;
}
