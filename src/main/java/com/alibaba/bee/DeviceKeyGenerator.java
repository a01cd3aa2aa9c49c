/*
 * Derives a key string from device build properties. The model, CPU ABI, board, hardware and
 * device names are joined with slashes, hashed with MD5 and rendered as lowercase hex. The same
 * build data always yields the same 32-character string, and an empty string is returned if MD5 is
 * unavailable.
 */
package com.alibaba.bee;

import android.annotation.TargetApi;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 基于设备信息的的密钥存储者
 * 
 */
public class DeviceKeyGenerator implements CipherGenerator {

    private static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns the signed byte into 0 to 255, and the zero pad keeps two digits per
            // byte, so 0x0a becomes "0a" rather than "a".
            int i = b & 0xff;
            if (i < 0x10) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(i));
        }
        return buffer.toString();
    }

    /** 生成唯一的ID */
    private static String computeDeviceHash() {
        String signatures = deviceInfo();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(signatures.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    @TargetApi(8)
    private static String deviceInfo() {
        return Build.MODEL + "/" + Build.CPU_ABI + "/" + Build.BOARD
                + "/" + Build.HARDWARE + "/" + Build.DEVICE;
    }

    @Override
    public String generate() {
        return computeDeviceHash();
    }

}
