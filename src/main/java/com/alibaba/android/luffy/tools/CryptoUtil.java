package com.alibaba.android.luffy.tools;

import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * Decrypts the bundled model files with a key derived from the model's path. The key scheme does
 * not ship with this code, so no key is made and nothing is decrypted: both calls fail, and
 * callers treat that as "no data".
 */
public class CryptoUtil {

    public static Key initKey(String modelPath) throws GeneralSecurityException {
        throw new GeneralSecurityException("no model key");
    }

    public static byte[] decrypt(byte[] data, Key key) throws GeneralSecurityException {
        throw new GeneralSecurityException("no model key");
    }
}
