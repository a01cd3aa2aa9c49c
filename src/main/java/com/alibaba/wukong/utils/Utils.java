/*
 * Static helpers for null-safe unboxing, lenient parsing of strings into numbers, hex and
 * message-digest conversion, flat JSON-to-map conversion, URL encoding and a time-based id
 * generator. The parsing helpers swallow format errors and return a fallback instead of throwing.
 * digest, by contrast, turns an unknown algorithm into an IllegalStateException. The only shared
 * state is the sequence counter used by uuid.
 */
package com.alibaba.wukong.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String ALGORITHM_MD5 = "MD5";
    /**
     * Per-process counter that uuid cycles through the values 1 to 1000.
     */
    private static AtomicInteger mSeq = new AtomicInteger();

    public static boolean booleanValue(Boolean b) {
        return b == null ? false : b;
    }

    /**
     * Produces two lowercase hex digits per byte, e.g. {10, -1} gives "0aff". Null or empty input
     * gives null, not an empty string.
     */
    public static String bytes2Hex(byte[] data) {
        String ret = null;
        if (data != null && data.length > 0) {
            final StringBuilder sb = new StringBuilder(data.length << 1);
            for (byte b : data) {
                // ignore sign
                final int v = b & 0xFF;
                // Integer.toHexString drops leading zeros, so values below 16 need the padding
                // zero to keep every byte two characters wide.
                if (v < 0x10) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(v));
            }

            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Null data gives null. An unknown algorithm raises a GeneralSecurityException, which is
     * rethrown as an unchecked IllegalStateException.
     */
    public static byte[] digest(byte[] data, String algorithm) {
        if (data == null)
            return null;

        byte[] ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            ret = md.digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Security exception", e);
        }
        return ret;
    }

    /**
     * Null data passes through both steps as null.
     */
    public static String digestToHex(byte[] data, String algorithm) {
        return bytes2Hex(digest(data, algorithm));
    }

    public static double doubleValue(Double d) {
        return d == null ? 0 : d;
    }

    public static float floatValue(Float f) {
        return f == null ? 0 : f;
    }

    /**
     * Returns null for null or empty input. Malformed JSON is logged and yields whatever entries
     * were read before the error, often an empty map.
     */
    public static Map<String, String> fromJsonString(String jsonMap) {
        if (TextUtils.isEmpty(jsonMap)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonMap);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads each pair of characters as one byte, e.g. "0aff" gives {10, -1} because 255 narrows to
     * -1. An odd trailing character is ignored, and non-hex characters throw
     * NumberFormatException.
     */
    public static byte[] hex2Bytes(String hex) {
        byte[] ret = null;
        if (hex != null && hex.length() > 0) {
            int len = hex.length() / 2;
            ret = new byte[len];
            for (int i = 0; i < len; i++) {
                ret[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
            }
        }

        return ret;
    }

    public static int intValue(Integer i) {
        return i == null ? 0 : i;
    }

    public static long longValue(Long l) {
        return l == null ? 0 : l;
    }

    /**
     * parseBoolean does not throw; it returns true only for "true" in any letter case, and false
     * for null or anything else.
     */
    public static boolean toBoolean(String s) {
        boolean b = false;
        try {
            b = Boolean.parseBoolean(s);
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Null, empty or unparsable input gives 0, e.g. "1.5x" gives 0.
     */
    public static double toDouble(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }

        double ret = 0;
        try {
            ret = Double.parseDouble(s);
        } catch (NumberFormatException e) {

        }

        return ret;
    }

    public static float toFloat(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }

        float ret = 0;
        try {
            ret = Float.parseFloat(s);
        } catch (NumberFormatException e) {

        }

        return ret;
    }

    public static int toInt(String s) {
        return Utils.toInt(s, 0);
    }

    /**
     * Null, empty, unparsable or out-of-range input gives defaultValue, e.g. toInt("2147483648",
     * 7) returns 7.
     */
    public static int toInt(String s, int defaultValue) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        int ret = defaultValue;
        try {
            ret = Integer.parseInt(s);
        } catch (NumberFormatException e) {

        }

        return ret;
    }

    /**
     * Returns null for a null or empty map. Entries with null keys are skipped, and other keys are
     * converted with toString(). A JSONException stops the loop, so only the entries added before
     * it appear in the result.
     */
    public static <K, V> String toJsonString(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Overflow counts as unparsable, so "9223372036854775808" gives 0.
     */
    public static long toLong(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }

        long ret = 0;
        try {
            ret = Long.parseLong(s);
        } catch (NumberFormatException e) {

        }

        return ret;
    }

    /**
     * Form-encodes the value as UTF-8, so "a b" becomes "a+b". Null input returns null, and if the
     * charset were unsupported the original value would be returned unchanged.
     */
    public static String utf8Encode(String value) {
        String result = value;
        try {
            if (value == null) {
                return null;
            }
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds ids as milliseconds times 1000 plus a counter value from 1 to 1000. For example, at
     * time 5 ms with counter value 3 the id is 5003. Synchronized so the reset and the increment
     * happen together.
     */
    public static synchronized long uuid() {
        // Resets only after 1000 has been handed out, so the next increment yields 1 again.
        mSeq.compareAndSet(1000, 0);
        return System.currentTimeMillis() * 1000 + mSeq.incrementAndGet();
    }
}
