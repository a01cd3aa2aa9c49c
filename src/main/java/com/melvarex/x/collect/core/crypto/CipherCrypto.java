/*
 * Encrypts or decrypts a byte array in one call by building a fresh Cipher from the key and IV
 * sources each time. Null input or a missing source yields null rather than an exception, while
 * failures in cipher setup or processing pass up to the caller.
 */
package com.melvarex.x.collect.core.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvarex.collect.core.CipherConstants;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts and decrypts bytes with the key and IV supplied by the given sources.
 */
public class CipherCrypto implements Crypto {
    private final KeySource keySource;
    private final IvSource iv;

    public CipherCrypto(KeySource keySource, IvSource iv) {
        this.keySource = keySource;
        this.iv = iv;
    }

    @Nullable
    private byte[] crypt(@NonNull byte[] bytes, int mode) throws Exception {
        if (iv == null) {
            return null;
        }

        if (keySource == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance(CipherConstants.TRANSFORMATION);
        SecretKeySpec keySpec = new SecretKeySpec(keySource.getKey(), CipherConstants.KEY_ALGORITHM);
        IvParameterSpec spec = new IvParameterSpec(iv.getIv());
        cipher.init(mode, keySpec, spec);
        return cipher.doFinal(bytes);
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws Exception {
        if (bytes == null) {
            return null;
        }
        return crypt(bytes, Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] decrypt(byte[] bytes) throws Exception {
        if (bytes == null) {
            return null;
        }
        return crypt(bytes, Cipher.DECRYPT_MODE);
    }
}
