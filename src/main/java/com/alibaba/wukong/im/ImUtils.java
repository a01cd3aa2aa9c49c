/*
 * Path, map and JSON helpers used around the sync code. Null input mostly gives null back, and
 * copyMapOrEmpty never returns null. getFileName accepts only strings that isFilePath approves.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ImUtils extends com.alibaba.wukong.utils.Utils {

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path) || !isFilePath(path)) {
            return null;
        }

        // Traces: "/sdcard/a.jpg" gives "a.jpg"; "file:x.txt" has no slash and is returned whole;
        // "/dir/" ends in a slash and gives null.
        int last = path.lastIndexOf('/');
        if (last < 0) {
            return path;
        } else if (last + 1 < path.length()) {
            return path.substring(last + 1);
        } else {
            return null;
        }
    }

    public static int valueOrDefault(Integer v, int def) {
        return v == null ? def : v;
    }

    public static Map<String, String> copyMap(Map<String, String> from) {
        return from == null ? null : new HashMap<String, String>(from);
    }

    public static Map<String, String> copyMapOrEmpty(Map<String, String> from) {
        return from == null ? new HashMap<String, String>() : new HashMap<String, String>(from);
    }

    public static String md5(String src) {
        try {
            return src == null ? null : Utils.digestToHex(src.getBytes("utf-8"), "MD5");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static boolean isFilePath(String path) {
        // The "file:" check ignores case, so "FILE:/a" counts as a path, but a relative "a/b" does
        // not.
        return (path != null) && (path.startsWith("/") || path.toLowerCase().startsWith("file:"));
    }

    public static List<String> toStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        int size = jsonArray.length();

        List<String> stringList = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            stringList.add(jsonArray.optString(i));
        }

        return stringList;
    }
}
