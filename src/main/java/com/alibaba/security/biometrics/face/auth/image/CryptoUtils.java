/*
 * Derives a 16-byte AES key from the MD5 of a string's UTF-8 bytes and encrypts with
 * AES/ECB/PKCS5Padding; callers pass initKey's Key to encrypt.
 */
package com.alibaba.security.biometrics.face.auth.image;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存到本地的图片用本次认证的会话密钥做 AES 加密
 */
public class CryptoUtils {

    /** 由会话密钥字符串得到 AES-128 密钥（取其 MD5 摘要） */
    public static Key initKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding rounds the output up to a multiple of 16, so 100 bytes become 112, and exactly
        // 32 bytes become 48.
        return cipher.doFinal(data);
    }
}
