/*
 * Presents one read-once byte sequence made of a UTF-8 prefix, then the bytes of a wrapped
 * BinaryDataImpl, then a UTF-8 suffix. offset_ is a single position across all three parts, and
 * read moves it forward from one part to the next. close releases the wrapped data.
 */
package util;

import com.bratator.util.UTF8;

public class WrapperBinaryDataImpl implements BinaryDataImpl {
    public WrapperBinaryDataImpl(String begin) {
        this(begin, BinaryDataImpl.EMPTY, "");
    }

    public WrapperBinaryDataImpl(String begin, BinaryDataImpl bdi) {
        this(begin, bdi, "");
    }

    /**
     * A null inner source becomes BinaryDataImpl.EMPTY and null strings become empty arrays, so
     * getSize and read can add and index the three parts without null checks.
     */
    public WrapperBinaryDataImpl(String begin, BinaryDataImpl bdi, String end) {
        if (bdi == null)
            bdi = BinaryDataImpl.EMPTY;
        begin_ = begin == null ? new byte[0] : UTF8.stringToBytes(begin);
        bdi_ = bdi;
        end_ = end == null ? new byte[0] : UTF8.stringToBytes(end);
        offset_ = 0;
    }

    public boolean isEmpty() {
        return false;
    }

    public int getSize() {
        return begin_.length + bdi_.getSize() + end_.length;
    }

    public boolean isEOF() {
        // EOF is reached once offset_ has covered the combined length of prefix, inner data and
        // suffix.
        return offset_ >= getSize();
    }

    public int read(byte[] buffer) throws Exception {
        return read(buffer, 0, buffer.length);
    }

    /**
     * start and end bound the part of buffer still to fill, and the result is the number of bytes
     * written. The part that offset_ falls in supplies bytes. If that part runs out before the
     * range is full, a recursive call continues into the next part. For example, with prefix "ab",
     * an inner source of 3 bytes and a 4-byte buffer, 'a' and 'b' are copied and the recursion
     * takes 2 inner bytes, for a total of 4.
     */
    private int read(byte[] buffer, int start, int end) throws Exception {
        int length = end - start;
        if (length <= 0)
            return 0;
        int allsize = getSize();
        if (offset_ < begin_.length) {
            int i = 0;
            for (; offset_ < begin_.length && i < length; ++i) {
                buffer[start + i] = begin_[offset_];
                ++offset_;
            }
            return i + (i < length ? read(buffer, start + i, end) : 0);
        }
        if (offset_ < begin_.length + bdi_.getSize()) {
            // The chunk is sized to the remaining range, so the inner read cannot write past end.
            // offset_ moves only by a positive count.
            byte[] chunk = new byte[length];
            int i = bdi_.read(chunk);
            if (i > 0) {
                System.arraycopy(chunk, 0, buffer, start, i);
                offset_ += i;
            }
            return i + (i < length ? read(buffer, start + i, end) : 0);
        }
        if (offset_ < allsize) {
            int prevsize = begin_.length + bdi_.getSize();
            int i = 0;
            for (; offset_ < allsize && i < length; ++i) {
                // Subtracting the prefix and inner sizes turns the overall offset into an index
                // into end_.
                buffer[start + i] = end_[offset_ - prevsize];
                ++offset_;
            }
            return i + (i < length ? read(buffer, start + i, end) : 0);
        }
        return 0;
    }

    public void close() throws Exception {
        if (bdi_ == null)
            return;
        // Setting bdi_ to null makes a second close return without touching the inner source
        // again.
        bdi_.close();
        bdi_ = null;
    }

    public BinaryDataImpl duplicate() throws Exception {
        return null;
    }

    private BinaryDataImpl bdi_;
    private byte[] begin_;
    private byte[] end_;
    private int offset_;
}
