/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters. Blank input per HexUtil.isBlank, including whitespace-only strings, returns null,
 * and so does any exception.
 */
package com.alibaba.security.biometrics.build;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class Md5Util {

    /**
     * 计算字符串的MD5摘要，空串或失败时返回null
     */
    public static String md5(String string) {


        try {
            if (HexUtil.isBlank(string)) {
                return null;
            }

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("UTF-8"));

            byte[] b = md5.digest();

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                builder.append(String.format("%02x", b[i]));
            }
            return builder.toString();
        } catch (Exception e) {
        }
        return null;
    }

}
