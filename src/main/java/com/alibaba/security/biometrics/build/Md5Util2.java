/*
 * Hashes bytes with MD5 and returns the 16-byte digest as Base64 text. Because Base64.DEFAULT
 * appends a line break, the result ends in a newline. Null input or any failure yields null.
 */
package com.alibaba.security.biometrics.build;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * MD5相关工具类
 */
public class Md5Util2 {
    /**
     * 计算并返回给定数据的MD5值，经过Base64编码后输出字符串
     *
     * @param data 原始数据
     * @return 经过Base64编码后的MD5字符串
     */
    public static String md5Base64(byte[] data) {
        if (null == data) { return null; }

        String ret = null;
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(data);
            byte[] digest = md5Digest.digest();
            ret = Base64.encodeToString(digest, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

}
