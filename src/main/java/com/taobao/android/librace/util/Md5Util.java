/*
 * Turns a string into a short base-36 token made from the MD5 digest of its bytes, encoded with
 * the platform default charset.
 */
package com.taobao.android.librace.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static final String ALGORITHM = "MD5";
    private static final int RADIX = 36;

    private static byte[] digest(byte[] data) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance(ALGORITHM);
            md5.update(data);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static String encrypt(String text) {
        byte[] digest = digest(text.getBytes());
        // The 16 digest bytes are read as a signed two's-complement number, so abs() removes any
        // minus sign; leading zeros vanish, so token length varies.
        return new BigInteger(digest).abs().toString(RADIX);
    }

}
