package com.alibaba.mobileim.kit.weex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the weex templates kept on disk.
 */
public class FileUtil {

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readTextFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
