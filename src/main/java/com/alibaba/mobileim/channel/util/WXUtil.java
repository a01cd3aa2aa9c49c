package com.alibaba.mobileim.channel.util;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Helpers of the IM channel: digests, URL parameters and file names.
 */
public class WXUtil {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** A random unique id, as a positive long (the ids of local messages). */
    public static long getUUID() {
        return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    }

    /** The hex MD5 of the text. */
    public static String getMD5Value(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }

    /** The name a downloaded file of {@code url} is kept under: the MD5 of the URL. */
    public static String getMD5FileName(String url) {
        return getMD5Value(url);
    }

    /** The last path segment of {@code url}, without its query. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The CRC32 of the file's content in hex, or "" when it can't be read. */
    public static String getCRC32(File file) {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                crc.update(buf, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return Long.toHexString(crc.getValue());
    }

    /** The URL with a scheme: a scheme-relative "//host/..." URL gets "https:". */
    public static String checkHttpUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /** The URL without surrounding blanks; "" for null. */
    public static String clearUrl(String url) {
        return url == null ? "" : url.trim();
    }

    /** The URL without a trailing '?' or '&'. */
    public static String removeLastQuestionMark(String url) {
        String ret = url;
        while (!TextUtils.isEmpty(ret) && (ret.endsWith("?") || ret.endsWith("&"))) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /** {@code url} with {@code param} added to its query. */
    public static StringBuilder appendParam(String url, String param) {
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        if (builder.indexOf("?") < 0) {
            builder.append('?');
        } else if (builder.charAt(builder.length() - 1) != '?' && builder.charAt(builder.length() - 1) != '&') {
            builder.append('&');
        }
        return builder.append(param);
    }

    /**
     * A message time (seconds) that cannot be right is corrected: a time in milliseconds becomes
     * seconds, and a time more than a day after the server's time becomes the server's time.
     * Answers the corrected time, or 0 when the time is right.
     */
    public static long checkTime(long time, EgoAccount account) {
        long serverSeconds = account.getServerTime() / 1000;
        if (time > 100000000000L) {
            return time / 1000;
        }
        if (time > serverSeconds + 86400) {
            return serverSeconds;
        }
        return 0;
    }
}
