/*
 * Converts sync data between its in-memory and stored or sent forms: header and extras maps to and
 * from JSON text, a service class plus operation to a request path, bytes to lowercase MD5 hex,
 * and payload bytes to decoded call arguments. SyncDatabase pairs headersToJson and mapToJson with
 * parseHeaders and parseExtras when writing and reading rows. As a result, a null or empty map is
 * written as null and read back as null, not as an empty map.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodecUtils {

    public static Map<String, List<String>> parseHeaders(String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Map<String, List<String>> headers = new HashMap<>();
        try {
            JSONObject headerObj = new JSONObject(json);
            Iterator<String> iterator = headerObj.keys();
            // 装组解析成headers
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getJSONArray throws when a value is not an array, which stops the loop, so
                // entries after that key are not read.
                JSONArray value = headerObj.getJSONArray(key);
                headers.put(key, toStringList(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headers;
    }

    public static Map<String, String> parseExtras(String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Map<String, String> extras = new HashMap<>();
        try {
            JSONObject extrasObj = new JSONObject(json);
            Iterator<String> iterator = extrasObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns non-string values into text, so {"n":1} yields the entry n ->
                // "1".
                String value = extrasObj.getString(key);
                extras.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extras;
    }

    public static String buildServicePath(Class<?> serviceIdlClass, String operation) {
        if (serviceIdlClass == null || TextUtils.isEmpty(operation)) {
            return null;
        }
        String className = serviceIdlClass.getSimpleName();
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        // The last "Service" and everything after it is cut, so UserServiceImpl with operation
        // "send" traces to "/r/User/send", and Foo gives "/r/Foo/send".
        int length = className.lastIndexOf("Service");
        if (length != -1) {
            className = className.substring(0, length);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/r/");
        sb.append(className);
        sb.append("/");
        sb.append(operation);

        return sb.toString();
    }

    private static List<String> toStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        int size = jsonArray.length();
        List<String> stringList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // optString gives each element's text form, so a numeric element 5 becomes "5".
            stringList.add(jsonArray.optString(i));
        }

        return stringList;
    }

    public static String headersToJson(Map<String, List<String>> headers) {
        // A non-empty map whose entries are all skipped below still returns "{}", not null.
        if (headers == null || headers.isEmpty()) {
            return null;
        }

        JSONObject headerObj = new JSONObject();

        try {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (!TextUtils.isEmpty(key) && values != null && !values.isEmpty()) {
                    headerObj.put(key, new JSONArray(values));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headerObj.toString();
    }

    public static <K, V> String mapToJson(Map<K, V> extras) {
        if (extras == null || extras.isEmpty()) {
            return null;
        }

        JSONObject extrasObj = new JSONObject();

        try {
            for (Map.Entry<K, V> entry : extras.entrySet()) {
                K key = entry.getKey();
                V value = entry.getValue();
                if (key != null) {
                    // Values go in as given; org.json's put with a null value removes the key, so
                    // such entries are absent from the output.
                    extrasObj.put(key.toString(), value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extrasObj.toString();
    }

    private static String toHex(byte[] raw) {
        if (raw == null || raw.length <= 0) {
            return null;
        }
        // Each byte takes exactly two hex characters, so an MD5 digest of 16 bytes gives 32
        // characters.
        final StringBuilder hex = new StringBuilder(raw.length << 1);
        for (byte aRaw : raw) {
            final int value = aRaw & 0xFF;
            // Pads single-digit values: byte 0x0A masks to 10, which is below 16, so "0" then "a"
            // gives "0a"; byte -1 masks to 255 and gives "ff".
            if (value < 16) {
                hex.append(0);
            }
            hex.append(Integer.toHexString(value));
        }
        return hex.toString();
    }

    public static String md5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            final byte[] digest = m.digest(bytes);
            return toHex(digest);
        } catch (GeneralSecurityException e) {
            // The checked exception becomes unchecked, so callers such as SyncRequestHandler need
            // no catch.
            throw new IllegalStateException("Security exception", e);
        }
    }

    public static Object[] decodePayload(byte[] payload, Type[] paramTypes) {
        // Any exception from the cast is printed and null is returned, so callers must handle a
        // null argument array.
        Cast cast = CastFactory.getCast("p");
        try {
            return cast.cast(payload, paramTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
