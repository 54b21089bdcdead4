/*
 * Turns objects into text and back through Java serialization plus Base64.encode/decode, and turns
 * strings into text through UTF-8 bytes, gzip and Base64. serializeObject pairs with
 * deserializeObject, serializeAndZipObject with deserializeAndUnzipObject, and zipAndHexString
 * with unhexAndUnzipString. Output of one pair cannot be read by another, because only some of
 * them gzip the bytes. The object methods turn I/O failures into RuntimeException, except
 * deserializeObject, which answers null; the string methods pass IOException to the caller.
 */
package com.bratator.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Hexs {

    private Hexs() {
    }

    /*
     * Object <-> BASE64
     */
    public static String serializeObject(Object object) {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(os);
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException that the catch below rethrows.
            oos.writeObject(object);
            return Base64.encode(os.toByteArray());
        }
        catch (IOException e) {
            // Only the message survives; the original exception is not attached as the cause.
            throw new RuntimeException("cannot serialize context: " + e.getMessage());
        }
        finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {}
            }            
        }
    }

    public static Object deserializeObject(String context) {
        // Input that Strings.isEmpty accepts returns null before any decoding is tried.
        if (Strings.isEmpty(context))
            return null;

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(context)));
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("invalid execution context");
        } catch (IOException e) {
            // Corrupt or truncated data also yields null, so callers cannot tell it apart from
            // empty input.
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {}
            }
        }
    }

    /*
     *
     * Object <- GZIP+BASE64 -- OBject
     */

    public static String serializeAndZipObject(Object object) {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = new GZIPOutputStream(os);
            oos = new ObjectOutputStream(gzipOut);
            oos.writeObject(object);
            // finish writes the gzip trailer into os, so toByteArray returns a complete gzip
            // stream; closing oos in finally then also closes gzipOut.
            gzipOut.finish();
            return Base64.encode(os.toByteArray());
        }
        catch (IOException e) {
            throw new RuntimeException("cannot serialize context: " + e.getMessage());
        }
        finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {}
            }
        }
    }

    public static <T> T deserializeAndUnzipObject(String context) {
        if (Strings.isEmpty(context))
            return null;

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(Base64.decode(context))));
            // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns
            // the result, not here.
            return (T) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("invalid execution context", e);
        } catch (IOException e) {
            // Unlike deserializeObject, bad data throws here, with the cause attached.
            throw new RuntimeException("invalid execution context", e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {}
            }
        }
    }


    /**
     * Inverse of unhexAndUnzipString, so unhexAndUnzipString(zipAndHexString(s)) gives back s.
     */
    public static String zipAndHexString(String s) throws IOException {
        // create input stream
        byte[] bytes = UTF8.stringToBytes(s);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        // create output stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // wrap output stream into gzip stream
        GZIPOutputStream gzip = new GZIPOutputStream(baos);

        try {
            // write bytes to gzip stream
            Streams.copy(bais, gzip);
            gzip.finish();
        } finally {
            // Runs even if the copy fails; after a successful finish, close has nothing left to
            // write.
            gzip.close();
        }

        // produce final string
        byte[] zipped = baos.toByteArray();
        return Base64.encode(zipped);
    }

    public static String unhexAndUnzipString(String s) throws IOException {
        // decode string
        byte[] decoded = Base64.decode(s);
        // GZIPInputStream's constructor reads the gzip header, so input that is not gzip data
        // fails with an IOException before any copying.
        ByteArrayInputStream bais = new ByteArrayInputStream(decoded);

        // decompress stream
        GZIPInputStream gzip = new GZIPInputStream(bais);

        // copy bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Streams.copy(gzip, baos);
        } finally {
            gzip.close();
        }

        // produce final string
        byte[] unzipped = baos.toByteArray();
        return UTF8.bytesToString(unzipped);
    }
}
