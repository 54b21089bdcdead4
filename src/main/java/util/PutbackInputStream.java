package util;

import com.bratator.util.SsfStack;

import java.io.IOException;

/**
 * Put-back values are read last-in, first-out before the underlying stream is read again.
 */
public class PutbackInputStream {
    public PutbackInputStream(java.io.InputStream is) {
        is_ = is;
        stack_ = new SsfStack<Integer>();
    }

    public int read() throws IOException {
    	if(stack_.isEmpty()) {
    		return(is_.read());
    	} else {
    		return(stack_.pop());
    	}
    }

    /** Read char.
     * Preprocess read data using following rules:
     * &#<decimal code>; -> char <decimal code>
     * @return char code or -1 if EOF
     **/
    public int readChar() throws IOException {
    	int c = read();
    	if(c != '&') return(c);
    	c = read();
    	if(c != '#') {
    		putback(c);
    		return('&');
    	}

	    int n = 0;
    	c = read();
    	while((c >= '0') && (c <= '9')) {
    		n *= 10;
    		n += c - (int)'0';
    		c = read();
    	}
    	if(c == ';') return(n);
    	// For a malformed reference, values are pushed in reverse so reads return '#', the digits,
    	// then the terminator. E.g. "&#12x" yields '&', '#', '1', '2', 'x'. Leading zeros are not
    	// restored.
    	putback(c);
    	while(n > 0) {
    		putback('0' + n % 10);
    		n /= 10;
    	}
    	putback('#');
    	return('&');
    }

    public void putback(int c) {
    	stack_.push(c);
    }

    private java.io.InputStream is_;
    private SsfStack<Integer> stack_;
}
