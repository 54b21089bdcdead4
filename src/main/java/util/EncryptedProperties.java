/*
 * Keeps property values in memory as plain text but reads and writes them encrypted with a
 * password-based PBEWithMD5AndDES cipher, whose password includes the local host name. load and
 * loadFromXML read through Properties and then decrypt each value in place. store and storeToXML
 * encrypt into a separate Properties copy and write that, so this object keeps its plain values.
 * main removes chosen properties from a plain file and prints them encrypted.
 */
package util;

import com.bratator.util.Base64;
import com.bratator.util.Strings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedProperties extends Properties
{
    /**
     * Each named property is removed from the loaded file and printed to standard output as
     * name=ciphertext; names not found are reported on standard error. The file is then rewritten
     * without the removed entries, so the printed lines are the only remaining copy of those
     * values.
     */
    public static void main(String[] args) throws java.lang.Exception
    {
        if(args.length<2)
        {
            System.err.println("Usage: java " + EncryptedProperties.class.getName() + " <ini filename> <property name> [property name...]");
            System.exit(1);
        }

        Properties orign = new Properties();
        EncryptedProperties encryptedProperties = new EncryptedProperties();

        FileInputStream is = new FileInputStream(args[0]);
        try { orign.load(is); } finally { is.close(); }
        for(int i=1; i<args.length; i++)
        {
            String propertyName = args[i];
            String property = (String) orign.remove(propertyName);

            if(property==null)
            {
                System.err.println("Property " + propertyName + " not found");
            }
            else
            {
                System.out.println(propertyName + "=" + encryptedProperties.encrypt(property));
            }
        }

        try
        {
            FileOutputStream os = null;
            try
            {
                os = new FileOutputStream(args[0]);
                orign.store(os, "");
            }
            finally
            {
                if(os!=null) os.close();
            }
        }
        catch(java.lang.Exception e)
        {
            throw new RuntimeException("cannot save ini file", e);
        }
    }


    private SecretKey key_;
    private Cipher pbeDecriptCipher_;
    private Cipher pbeEncriptCipher_;


    /**
     * The key depends on the host name, so text encrypted on one machine decrypts only where
     * getLocalHost reports the same name; when the lookup fails, "localhost" is used. Both ciphers
     * share the key, the salt and 20 iterations.
     */
    public EncryptedProperties()
    {
        String localhostname;
        try
        {
            localhostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            localhostname = "localhost";
        }
        char[] password = ("vjqcegthgegthgfhjkm"+localhostname).toCharArray();

        try
        {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            key_ = keyFactory.generateSecret(new PBEKeySpec(password));

            pbeDecriptCipher_ = Cipher.getInstance("PBEWithMD5AndDES");
            pbeDecriptCipher_.init(Cipher.DECRYPT_MODE, key_, new PBEParameterSpec(SALT, 20));

            pbeEncriptCipher_ = Cipher.getInstance("PBEWithMD5AndDES");
            pbeEncriptCipher_.init(Cipher.ENCRYPT_MODE, key_, new PBEParameterSpec(SALT, 20));
        }
        catch (GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
    }


    public synchronized void load(InputStream inStream) throws IOException
    {
        super.load(inStream);
        decryptProps();
    }


    public synchronized void store(OutputStream out, String comments) throws IOException
    {
        Properties encryptProps = encryptProps();
        encryptProps.store(out, comments);
    }


    public synchronized void loadFromXML(InputStream in) throws IOException, InvalidPropertiesFormatException
    {
        super.loadFromXML(in);
        decryptProps();
    }


    public synchronized void storeToXML(OutputStream os, String comment, String encoding) throws IOException
    {
        Properties encryptProps = encryptProps();
        encryptProps.storeToXML(os, comment, encoding);
    }



    /**
     * A failure on any value is rethrown as an IOException that carries only its message, so the
     * original stack trace is lost.
     */
    private Properties encryptProps() throws IOException
    {
        Properties p=new Properties();
        try
        {
            Enumeration e=keys();
            while (e.hasMoreElements())
            {
                String key=(String)e.nextElement();
                String val=(String)get(key);
                p.put(key, encrypt(val));
            }

            return p;
        }
        catch(java.lang.Exception e)
        {
            throw new IOException("Cannot save encrypted properties: " + e.getMessage());
        }
    }


    /**
     * Each value is replaced under its existing key, so the key set does not change during the
     * walk. A value that fails to decrypt aborts the load with an IOException, and values
     * decrypted before it stay decrypted.
     */
    private void decryptProps() throws IOException
    {
        try
        {
            Enumeration e=keys();
            while (e.hasMoreElements())
            {
                String key=(String)e.nextElement();
                String val=(String)get(key);
                put(key, decrypt(val));
            }
        }
        catch(java.lang.Exception e)
        {
            throw new IOException("Cannot load encrypted properties: " + e.getMessage());
        }
    }


    String encrypt(String property) throws java.lang.Exception
    {
        // Values that Strings.isEmpty reports as empty become "" without going through the cipher,
        // and decrypt does the same, so they round-trip as "". Bytes use the platform default
        // charset, and so does new String in decrypt.
        if( Strings.isEmpty(property) ) {
            return "";
        }
        return Base64.encode(pbeEncriptCipher_.doFinal(property.getBytes()));
    }


    String decrypt(String property) throws java.lang.Exception
    {
        if( Strings.isEmpty(property) ) {
            return "";
        }
        return new String(pbeDecriptCipher_.doFinal(Base64.decode(property)));
    }






    private static final byte[] SALT = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };


    private static final long serialVersionUID = 3106035458075804594L;
}
