package com.alibaba.mobileim.kit.common;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads a file off the main thread and decodes it: a local path, or a copy saved earlier under
 * the url's MD5 name, is decoded from disk; otherwise the url is downloaded to that name first.
 * Without external storage the download is decoded from its bytes and not kept. The url is the
 * one given to the constructor, or else the first execute argument.
 */
public abstract class IMAsyncLoadFileTask<T> extends AsyncTask<String, Integer, T> {

    private static final String TAG = "IMAsyncLoadFileTask";

    protected String url;
    /** The name the url's file is saved under (its MD5). */
    protected String md5Name;

    public IMAsyncLoadFileTask(String url) {
        this.url = url;
    }

    /** Decodes the file: urlName the url (or local path), headName its saved name. */
    protected abstract T decode(String urlName, String headName);

    /** Decodes the downloaded bytes of picUrl. */
    protected abstract T decode(String picUrl, byte[] picdata);

    @Override
    protected T doInBackground(String... params) {
        if (TextUtils.isEmpty(url) && params != null && params.length > 0) {
            url = params[0];
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String headName = WXUtil.getMD5FileName(url);
        md5Name = headName;
        File saved = new File(StorageConstant.getFilePath(), headName);
        if (saved.exists() || !URLUtil.isNetworkUrl(url)) {
            return decode(url, headName);
        }
        boolean keep = WXFileTools.isSdCardAvailable();
        File target = keep ? saved : new File(StorageConstant.getFilePath(), headName + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        boolean downloaded = HttpChannel.getInstance().downloadBigFileForISV(null, url, target.getAbsolutePath(), "ISV",
                new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                    }

                    @Override
                    public void onProgress(int progress) {
                        publishProgress(progress);
                    }

                    @Override
                    public void onError(int code, String info) {
                        WxLog.w(TAG, "download " + url + " failed: " + code + " " + info);
                    }
                });
        if (!downloaded) {
            return null;
        }
        if (keep) {
            return decode(url, headName);
        }
        byte[] data = readAll(target);
        target.delete();
        return data == null ? null : decode(url, data);
    }

    private static byte[] readAll(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            WxLog.w(TAG, "read " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
