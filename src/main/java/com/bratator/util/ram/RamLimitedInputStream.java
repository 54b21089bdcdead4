/*
 * Reads the IStream segments of a list back to back as one InputStream, moving to the next segment
 * when the current one has nothing left to read. It copies the list and starts at its first
 * element, so the list must not be empty. close closes every segment, which hands pooled segments
 * back to their pool, and the stream cannot be read afterwards.
 */
package com.bratator.util.ram;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RAM limited input stream.
 * This stream read data from any other streams of streams list
 */
class RamLimitedInputStream extends InputStream {

  public RamLimitedInputStream(List streams) {
    streams_ = new ArrayList(streams);
    streamsPos_ = 0;
    currentStream_ = (IStream)streams_.get(streamsPos_);
  }
  
  @Override
  public int read() throws IOException {
    // A single-byte read skips at most one drained segment per call; once the last segment is
    // drained, -1 marks the end.
    if (!currentStream_.canRead()) {
      streamsPos_++;
      if(streamsPos_ >= streams_.size())
        return -1;
      currentStream_ = (IStream)streams_.get(streamsPos_);
    }
    return currentStream_.read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (streams_ == null || streamsPos_ >= streams_.size())
      return -1;
    int result = 0;
    int currentOff = off;
    int currentLen = len;
    int res;
    // check moves past a drained segment and stops the loop when the next one reports no available
    // data, so the bulk read ends with the bytes gathered so far.
    while(check() && currentLen != 0) {
      res = currentStream_.read(b, currentOff, currentLen);
      result += res;
      currentOff += res;
      currentLen -= res;
    }
    // Returns the byte count if any, 0 for a zero-length request, and -1 once all segments are
    // drained.
    if (result != 0)
      return result;
    else if (len == 0)
      return result;
    else
      return -1;
  }

  @Override
  public int available() throws IOException {
    int res = 0;
    for (int i = streamsPos_; i < streams_.size(); i++) {
      IStream stream = (IStream)streams_.get(i);
      res += stream.available();
    }
    return res;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  protected void finalize() throws Throwable {
    close();
  }

  @Override
  public void close() throws IOException {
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

  /**
   * Switches to the next stream if the current one is read out
   * @return true if the current stream has data available
   */
  private boolean check() throws IOException {
    IStream current = currentStream_;
    if (!currentStream_.canRead()) {
      streamsPos_++;
      if (streamsPos_ >= streams_.size())
        return false;
      currentStream_ = (IStream)streams_.get(streamsPos_);
      return currentStream_.available() == 0 ? false : true;
    }
    return current.available() == 0 ? false : true;
  }

  private List streams_;
  private IStream currentStream_;
  private int streamsPos_;

}
