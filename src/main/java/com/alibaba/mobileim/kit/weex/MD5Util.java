/*
 * Turns a string, read as UTF-8, or a byte array into its MD5 digest written as 32 lower-case hex
 * digits, two for each of the 16 digest bytes. A fresh MessageDigest is taken on each call, so the
 * shared instance keeps no state between calls.
 */
package com.alibaba.mobileim.kit.weex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings (32 chars).
 */
public class MD5Util {

    private static final MD5Util sInstance = new MD5Util();

    public static MD5Util getInstance() {
        return sInstance;
    }

    public String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops the sign bits that >> carries for a negative byte: 0xA7 (-89)
                // gives (b >> 4) & 0xf = 10 and b & 0xf = 7, so "a7"; without it, -89 >> 4 is -6,
                // which forDigit cannot turn into a hex digit.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMD5String(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
