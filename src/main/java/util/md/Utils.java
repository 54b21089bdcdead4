/*
 * Hex-encodes MD5 digests and builds the values used in digest-style authentication. These are a
 * nonce tied to a client IP and the current hour, an opaque value from a new UUID, and a response
 * hash built from hashes of the credentials and of the request.
 */
package util.md;

import java.io.IOException;

public final class Utils {
    private final static char [] hexadecimal_ = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static int INTERVAL = 1000*60*60; // interval of single nonce value, 1 hour
 
    /**
     * Returns null unless the input is exactly 16 bytes. Each byte becomes two lowercase hex
     * characters, high nibble first, so 0x3f becomes "3f".
     */
    public static String encode(byte binaryData[]) {
        if (binaryData.length != 16)
            return null;
        char [] buffer = new char [32];
        for (int i = 0; i < 16; ++i) {
            int low = binaryData[i] & 0xf;
            int high = (binaryData[i] & 0xf0) >> 4;
            buffer[i*2] = hexadecimal_[high];
            buffer[i*2 + 1] = hexadecimal_[low];
        }
        return new String(buffer);
    }
    
    public static String generateDigest (String msg) throws util.Exception {
        try {
            Md5 md5 = new Md5(msg);
            return encode(md5.getDigest());
        } catch (IOException e) {
            throw new util.Exception(e.getMessage());
        }
    }
    
    public static String generateNonceValue(String clientIP) throws util.Exception {
        // Integer division rounds the time down to the start of its hour, so 5,400,000 ms becomes
        // 3,600,000. The same IP therefore gets the same nonce throughout one hour.
        long time = System.currentTimeMillis()/INTERVAL * INTERVAL;
        return generateDigest(clientIP + ":" + time + ":" + UUID.privateKey);
    }
    
    public static String generateOpaqueValue() throws util.Exception {
        return generateDigest(new UUID().toString());
    }

    public static String generateResponseValue(String username, String password, String realm,
                                               String nonce, String method, String uri) throws util.Exception {
        // The result is digest(digest(username:realm:password) + ":" + nonce + ":" +
        // digest(method:uri)).
        return generateDigest(generateDigest(username + ":" + realm + ":" + password) + ":" + nonce +
                              ":" + generateDigest(method + ":" + uri));
    }
}
