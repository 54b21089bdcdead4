/*
 * Adapts a BinaryData source to java.io.InputStream by pulling chunks of up to 4096 bytes into a
 * buffer and serving reads from it. count_ holds the size of the last chunk, currentPos_ the next
 * byte to hand out, and total_ the sum of all chunks. A negative chunk size marks end of data for
 * good, and close passes straight through to the source.
 */
package util;

import java.io.IOException;

public class InputStream extends java.io.InputStream {
	//////////////////////////////////////////////////////////////////////////
	private static final int BUF_SIZE = 4096;
	//////////////////////////////////////////////////////////////////////////
	public InputStream(final BinaryData data){
		super();
		data_ = data;
		buffer_ = new byte[BUF_SIZE];
		count_ = 0;
		currentPos_ = 0;
		total_ = 0;
	}
	//////////////////////////////////////////////////////////////////////////
	public int available() throws IOException{
		if(count_ < 0) {
			return 0; // EOF is reached
		}
		// Bytes not yet pulled plus bytes left in the buffer: with size 10000, one 4096-byte chunk
		// taken and 100 bytes read, 10000-4096+4096-100 gives 9900.
		return data_.getSize()-total_+count_-currentPos_;
	}
	//////////////////////////////////////////////////////////////////////////
	public int read() throws IOException {
		if(isBufferEmpty()){
			boolean zeroRead = chargeBuffer();
			if (zeroRead)
				return -1;
		}
		//байт возвращается без знака (0..255)
		return ((int)buffer_[currentPos_++])&0xFF;
	}
	//////////////////////////////////////////////////////////////////////////
	public void close(){
		data_.close();
	}
	//////////////////////////////////////////////////////////////////////////
	public int read(byte[] target, int off, int len) throws IOException {

		if (len==0) return 0;
		int requestedOffset = off;
		int requestedLength = len;
		int copied = 0;
        // Keeps refilling until len bytes are copied or the source is exhausted, so a count below
        // len means the end was reached, and -1 comes back only when nothing was copied.
        while(requestedLength > 0) {
        	if(!isBufferEmpty()){
	        	int read = copyFromBuffer(target, requestedOffset, requestedLength);
	        	copied += read;
	        	requestedOffset += read;
	        	requestedLength -= read;
        	}
        	else {
				boolean zeroRead = chargeBuffer();
				if (zeroRead) { //EOF 
					break;
				}
        	}
        }
		return copied > 0? copied: -1;
	}
	//////////////////////////////////////////////////////////////////////////
	private int copyFromBuffer(byte[] target, final int off, final int len) {
		int bufferedLength = count_-currentPos_;
		int toCopy = len > bufferedLength? bufferedLength: len;
		System.arraycopy(buffer_, currentPos_, target, off, toCopy);
		currentPos_ += toCopy;
		return toCopy;
	}
	//////////////////////////////////////////////////////////////////////////
	private boolean chargeBuffer() throws IOException{
		if(count_ < 0)
			return true; //уже отдали EOF 
		currentPos_ = 0;
		try {
			count_ = data_.read(buffer_);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		if(count_ > 0)
			total_ += count_;
		// A zero-byte chunk also reports end, but only a negative count is remembered, so the next
		// call asks the source again.
		return count_ <= 0;
	}
	//////////////////////////////////////////////////////////////////////////
	private boolean isBufferEmpty() {
		return currentPos_ >= count_;
	}
	//////////////////////////////////////////////////////////////////////////
	private BinaryData data_;
	private byte buffer_[];
	private int count_;		//кол-во считанных в буфер байт
	private int total_;		//кол-во реально считанных байт (включая все чарджи)
	private int currentPos_;//текущая позиция чтения
}
