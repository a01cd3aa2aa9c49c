package com.alibaba.sharkupload.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MD5 of files, remembered per file (path, size and time) so a file is hashed once.
 */
public class MD5 {

    private static final ConcurrentHashMap<String, String> sCache = new ConcurrentHashMap<String, String>();

    private static String key(File file) {
        return file.getAbsolutePath() + '|' + file.length() + '|' + file.lastModified();
    }

    /** Remembers {@code md5} as the MD5 of {@code file}. */
    public static void insertMD5(File file, String md5) {
        if (file != null && md5 != null && file.exists()) {
            sCache.put(key(file), md5);
        }
    }

    /** The hex MD5 of the file's content, or null when it can't be read. */
    public static String fastMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String key = key(file);
        String cached = sCache.get(key);
        if (cached != null) {
            return cached;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String md5 = sb.toString();
            sCache.put(key, md5);
            return md5;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
