// Stand-in for the Aliyun short-video SDK's FileUtils: the temporary directory.
package com.aliyun.common.utils;

public final class FileUtils {
    private FileUtils() {}

    public static String getTempDirectoryPath() {
        return System.getProperty("java.io.tmpdir");
    }
}
