/*
 * Builds password-protected zip archives with the zip4j library, either from one file or folder
 * written next to its source, or from a list of files into a named archive. Both paths take their
 * settings from createZipParameters, which sets deflate compression, standard zip encryption and a
 * built-in password, and both set GBK as the charset for entry names. zip4j failures are printed
 * and reported as a null path or false instead of being thrown.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.exception.ZipException;

public final class ZipUtil {

    private static final String SUFFIX_ZIP = ".zip";
    /**
     * Used as the encryption password by zipFile and by the two-argument zipFiles.
     */
    private static final String PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
    private static final int BUFFER_SIZE = 1024 * 100;

    /**
     * 将文件压缩同时文件中的内容进行加密
     *
     * @param file 文件/文件夹路径
     * @return
     */
    public static String zipFile(@NonNull String file) {
        // Returns null when the source is missing or zip4j throws; otherwise it returns the
        // archive path from buildZipFilePath. For example, "/a/b/report.txt" becomes
        // "/a/b/report.zip", and a folder "/a/b/photos" becomes "/a/b/photos.zip". Folders go
        // through addFolder, so their contents keep their relative layout inside the archive.
        File needCompressFile = new File(file);

        String rootFile = file;
        if (!needCompressFile.exists()) {
            rootFile = null;
        } else {
            rootFile = buildZipFilePath(needCompressFile);
            ZipParameters parameters = createZipParameters();
            try {
                ZipFile zipFile = new ZipFile(rootFile);
                zipFile.setFileNameCharset("GBK");
                if (needCompressFile.isDirectory()) {
                    zipFile.addFolder(needCompressFile, parameters);
                } else {
                    zipFile.addFile(needCompressFile, parameters);
                }

            } catch (ZipException e) {
                e.printStackTrace();
                rootFile = null;
            }

        }
        return rootFile;
    }

    /**
     * 将文件压缩同时文件中的内容进行加密
     *
     * @param files 要压缩的文件数组
     * @param rootFile zipfile名字
     * @return
     */
    public static boolean zipFiles(@NonNull File[] files, String rootFile) {
        return zipFiles(files, rootFile, PASSWORD);
    }

    /**
     * As zipFiles(files, rootFile), encrypted with the given password.
     */
    public static boolean zipFiles(@NonNull File[] files, String rootFile, String password) {
        boolean isSuccess = false;
        //新建压缩文件的配置属性
        ZipParameters parameters = createZipParameters();
        // Replaces the built-in password that createZipParameters set.
        parameters.setPassword(password);
        ArrayList fileList = new ArrayList(Arrays.asList(files));
        // Drops the entries that do not exist; i is stepped back after each removal so that the
        // element shifted into that slot is checked too. For example, [a, x, y, b] with x and y
        // missing becomes [a, b].
        for (int i = 0; i < fileList.size(); i++) {
            if (!((File) (fileList.get(i))).exists()) {
                fileList.remove(i);
                i--;
            }
        }
        try {
            ZipFile zipFile = new ZipFile(rootFile);
            zipFile.setFileNameCharset("GBK");
            zipFile.addFiles(fileList, parameters);
            // True only when addFiles returns without a ZipException.
            isSuccess = true;

        } catch (ZipException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    private static ZipParameters createZipParameters() {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(8); //压缩方式：deflate
        parameters.setCompressionLevel(5);	//压缩级别
        parameters.setEncryptFiles(true);	// 加密
        parameters.setEncryptionMethod(0); //加密方式：标准加密
        parameters.setPassword(PASSWORD);
        return parameters;
    }

    private static String buildZipFilePath(File file) {
        String oldName = file.getName();
        // Only the text from the last dot in the file name is replaced, so "archive.tar.gz" gives
        // "archive.tar.zip", and a name starting with a dot, such as ".hidden", loses its whole
        // name and gives "<folder>/.zip".
        int dotIndex = oldName.lastIndexOf(".");
        // 没有后缀名时直接追加.zip
        String nameEnd = dotIndex >= 0 ? oldName.substring(dotIndex) : "";

        int length = file.getAbsolutePath().length() - nameEnd.length();
        return file.getAbsolutePath().substring(0, length) + SUFFIX_ZIP;
    }


    //压缩回调
    public static interface ZipCallback {
        public void completed(String outPath);
    }
}
