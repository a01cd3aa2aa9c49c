/*
 * Obscures strings by XOR-ing their default-charset bytes with a repeating key and wrapping the
 * result in Base64. decode reverses both steps when given the same key.
 */
package com.alibaba.android.luffy.tools;

import android.util.Base64;

public class StringXOR {

    public static String encode(String original, String key) {
        byte[] xor = xorWithKey(original.getBytes(), key.getBytes());
        return Base64.encodeToString(xor, Base64.DEFAULT);
    }

    public static String decode(String original, String key) {
        String str = null;
        // Any failure, such as invalid Base64 or an empty key (i % 0), is swallowed and null is
        // returned.
        try {
            str = new String(xorWithKey(Base64.decode(original, Base64.DEFAULT), key.getBytes()));
        } catch (Exception e) {
        }
        return str;
    }

    private static byte[] xorWithKey(byte[] b, byte[] key) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = (byte) (b[i] ^ key[i % key.length]);
        }
        return out;
    }
}
