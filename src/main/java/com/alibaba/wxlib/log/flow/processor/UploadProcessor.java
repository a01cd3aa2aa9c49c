package com.alibaba.wxlib.log.flow.processor;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.log.flow.ProcessResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the log folder into a zip and hands it to the log server. This app has no log server
 * (the IM kit's log host is not reached), so after packing the upload answers failure and the
 * local logs are kept.
 */
public class UploadProcessor {

    private static final String TAG = "UploadProcessor";

    private final String mZipPath;
    private final String mUploadPath;
    private final boolean mForceUpload;
    private final Map<String, String> mParam;

    public UploadProcessor(String zipPath, String uploadPath, boolean forceUpload, Map<String, String> param) {
        mZipPath = zipPath;
        mUploadPath = uploadPath;
        mForceUpload = forceUpload;
        mParam = param;
    }

    public ProcessResult process() {
        File dir = new File(mUploadPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return new ProcessResult(false, "no log files");
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mZipPath))) {
            byte[] buf = new byte[8192];
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            return new ProcessResult(false, "zip failed: " + e.getMessage());
        }
        WxLog.d(TAG, "packed " + mZipPath + " force=" + mForceUpload + " param=" + mParam + ", no log server to upload to");
        return new ProcessResult(false, "no log server");
    }
}
