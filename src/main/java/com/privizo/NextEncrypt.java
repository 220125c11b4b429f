/*
 * Byte-array ciphers that transform only the first 16-byte block of the input and copy the rest
 * through. The ViaEc and ViaDc pair hands the block to native code under one shared lock. The Aes
 * pair uses a JCE AES cipher with a static key, and signString forwards a hex key to native sign.
 */
package com.privizo;

import com.umeng.StringUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class NextEncrypt {

    static {
        // A load failure is only printed, so the class still loads and the first native call
        // throws UnsatisfiedLinkError.
        try{
            System.loadLibrary("next-lib");
        }catch (Throwable ex){
            System.out.println(System.getProperty("java.library.path"));
            ex.printStackTrace();
        }
    }

    private static final String version = "1.0.0";
    /**
     * Serialises the ec and dc calls made through encryptViaEc and decryptViaDc.
     */
    private static final Object lock = new Object();
    private static final String transformation = "AES/ECB/Nopadding";
    // placeholder: 16-byte AES key
    private static byte[] key = new byte[16];
    private static SecretKeySpec keySpec = new SecretKeySpec(key,"AES");

    public String getVersion()
    {
        return version;
    }

    public static byte[] encryptViaEc(byte[] data) {
        // Null or empty input gives an empty array. A 5-byte input is zero-padded to one block and
        // gives a 16-byte result; a 20-byte input gives a 20-byte result whose bytes 16 to 19 are
        // the plain input.
        if(null == data || data.length == 0) return new byte[0];
        byte[] buf = new byte[16];
        byte[] result;
        if(data.length > 16) {
            System.arraycopy(data, 0, buf, 0, 16);
            result = new byte[data.length];
        } else {
            System.arraycopy(data, 0, buf, 0, data.length);
            result = new byte[16];
        }
        byte[] enc;
        synchronized (lock) {
            enc = ec(buf);
        }
        // Copying the input first and the native output over it afterwards leaves every byte past
        // the first block untouched.
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(enc, 0, result, 0, enc.length );
        return result;
    }

    public static byte[] decryptViaDc(byte[] data) {
        if(null == data || data.length == 0) return new byte[0];
        byte[] buf = new byte[16];
        byte[] result;
        if(data.length > 16) {
            System.arraycopy(data, 0, buf, 0, 16);
            result = new byte[data.length];
        } else {
            System.arraycopy(data, 0, buf, 0, data.length);
            result = new byte[16];
        }
        byte[] enc;
        synchronized (lock) {
            enc = dc(buf);
        }
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(enc, 0, result, 0, enc.length );
        return result;
    }

    public static byte[] encryptAes(byte[] data) {
        // Unlike the native pair, null or empty input yields 16 zero bytes.
        if(null == data || data.length == 0) return new byte[16];
        byte[] buf = new byte[16];
        byte[] result;
        if(data.length > 16) {
            result = new byte[data.length];
        }else {
            result = new byte[16];
        }

        if(data.length > 16) {
            System.arraycopy(data, 0, buf, 0, 16);
        }else {
            System.arraycopy(data, 0, buf, 0, data.length);
        }

        try {
            // NoPadding needs exactly one 16-byte block, which is why buf is always padded to 16
            // bytes.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE,keySpec);
            byte[] enc = cipher.doFinal(buf);
            // Both copies sit inside the try, so on any cipher exception the result stays all
            // zeros.
            System.arraycopy(data, 0, result, 0, data.length);
            System.arraycopy(enc, 0, result, 0, 16 );
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptAes(byte[] data) {
        // Mirrors encryptAes in DECRYPT_MODE, with the same results on empty input and on error.
        if(null == data || data.length == 0) return new byte[16];
        byte[] buf = new byte[16];
        byte[] result;
        if(data.length > 16) {
            result = new byte[data.length];
        }else {
            result = new byte[16];
        }

        if(data.length > 16) {
            System.arraycopy(data, 0, buf, 0, 16);
        }else {
            System.arraycopy(data, 0, buf, 0, data.length);
        }

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE,keySpec);
            byte[] enc = cipher.doFinal(buf);
            System.arraycopy(data, 0, result, 0, data.length);
            System.arraycopy(enc, 0, result, 0, 16 );
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    private static native byte[] ec(byte[] data);
    private static native byte[] dc(byte[] data);

    public static void signString(String key)
    {
        // Any length other than 32 characters returns without calling sign; a null key throws
        // NullPointerException.
        if(key.length() != 32)
        {
            return;
        }
        byte[] bin = StringUtil.hexToBytes(key);
        sign(bin);
    }
    private static native void sign(byte[] key);
}
