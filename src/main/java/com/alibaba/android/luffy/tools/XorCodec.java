/*
 * Encodes and decodes strings by XOR-ing their bytes with a repeating key and wrapping the result
 * in Base64. decode reverses encode when given the same key.
 */
package com.alibaba.android.luffy.tools;

import android.util.Base64;

public class XorCodec {
    /**
     * The key repeats cyclically and must be non-empty, since the index is taken modulo its
     * length. E.g. a 5-byte input with a 2-byte key uses key bytes 0, 1, 0, 1, 0.
     */
    private static byte[] xor(byte[] input, byte[] key) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = (byte) (input[i] ^ key[i%key.length]);
        }
        return output;
    }

    /**
     * Any exception, such as malformed Base64 or a null argument, yields null. Bytes become text
     * in the platform default charset.
     */
    public static String decode(String content, String key){
        try{
            byte[] decodeBytes = Base64.decode(content, Base64.DEFAULT);
            return new String(xor(decodeBytes, key.getBytes()));
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Base64.DEFAULT wraps long output with line breaks and a trailing newline, which decode
     * accepts. Unlike decode, this method throws on null input.
     */
    public static String encode(String content, String key){
        byte[] encodeBytes = xor(content.getBytes(), key.getBytes());
        return Base64.encodeToString(encodeBytes, Base64.DEFAULT);
    }
}
