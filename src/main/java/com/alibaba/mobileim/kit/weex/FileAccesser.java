package com.alibaba.mobileim.kit.weex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/**
 * Whole-file reads and writes of the persistent store; a write makes the file's folders.
 */
public class FileAccesser {

    public static boolean hasFile(String path) {
        return new File(path).isFile();
    }

    /** Writes the buffer's remaining bytes as the whole file; false when it cannot be written. */
    public static boolean write(String path, ByteBuffer content) throws NotEnoughSpace {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        if (dir != null && dir.getUsableSpace() < content.remaining()) {
            throw new NotEnoughSpace("not enough space for " + content.remaining() + " bytes");
        }
        try (FileOutputStream out = new FileOutputStream(file); FileChannel channel = out.getChannel()) {
            while (content.hasRemaining()) {
                channel.write(content);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean delete(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
