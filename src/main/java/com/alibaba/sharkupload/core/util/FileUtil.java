/*
 * File helpers for the upload code. copy duplicates a file through NIO channels and reports bad
 * arguments as UploadException. writeFile appends text to a file, creating its directory and the
 * file when needed, and drops write errors.
 */
package com.alibaba.sharkupload.core.util;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.exception.UploadException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 工具类
 */
public class FileUtil {
  public static void copy(File src, File dst) throws Exception {
    // Both argument checks throw the same code and message, so the exception alone does not tell a
    // bad source from a bad target.
    if ( src == null || !src.exists() || src.isDirectory() ) {
      throw new UploadException(65446, "复制文件发生错误");
    }
    if (dst == null || dst.isDirectory()) {
      throw new UploadException(65446, "复制文件发生错误");
    }
    // 仅在目标文件不存在时复制
    if(!dst.exists()){
      // An existing target is left as it is and the method returns without error, so its content
      // is never overwritten. A failure here escapes as a plain IOException, not wrapped.
      dst.createNewFile();

      FileChannel inputChannel = null;
      FileChannel outputChannel = null;
      try {
        inputChannel = new FileInputStream(src).getChannel();
        outputChannel = new FileOutputStream(dst).getChannel();
        // A single transferTo call covers the whole source length, starting at offset 0.
        inputChannel.transferTo(0, inputChannel.size(), outputChannel);
      } catch (IOException e) {
        throw new UploadException(e);
      } finally {
        if(inputChannel != null){
          inputChannel.close();
        }

        if(outputChannel != null){
          outputChannel.close();
        }

      }
    }
  }


  public static void writeFile(String dir, String fileName, String content) {
    // Null or empty content returns before any directory or file is created.
    if (content == null || content.length() <= 0) {
      return;
    }

    File fileDir = new File(dir);
    if (!fileDir.exists()) {
      fileDir.mkdirs();
    }

    File file = new File(dir, fileName);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        LogProxy.getInstance().e("WxException", "failed to create new file");
      }
    }

    FileWriter fw = null;
    BufferedWriter bw = null;

    try {
      // The true flag appends, so repeated calls with the same name add up content instead of
      // replacing it.
      fw = new FileWriter(file, true);
      bw = new BufferedWriter(fw);
      bw.write(content);
      bw.flush();
      bw.close();
    } catch (FileNotFoundException e) {

    } catch (IOException e) {

    } finally {
      if (fw != null) {
        try {
          fw.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }

      if (bw != null) {
        try {
          bw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
