// Stand-in for the Doraemon framework's cache artifact: values kept as files under a folder.
package com.alibaba.doraemon.cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Cache {
    private final File folder;

    public Cache(File folder) {
        this.folder = folder;
    }

    public synchronized boolean write(String key, byte[] data, Map<String, String> extras) {
        try {
            folder.mkdirs();
            Files.write(file(key).toPath(), data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized CacheEntity read(String key) {
        final File file = file(key);
        if (!file.exists()) {
            return null;
        }
        final byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
        return new CacheEntity() {
            @Override
            public InputStream getCacheData() {
                return new ByteArrayInputStream(data);
            }
        };
    }

    public synchronized boolean remove(String key) {
        File file = file(key);
        return !file.exists() || file.delete();
    }

    private File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(folder, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
