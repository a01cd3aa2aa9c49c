/*
 * Produces Wi-Fi scan results from fixed JSON samples rather than from live readings. The class
 * holds several sample scans as string constants and groups them in one array. mockResults picks
 * one sample at random, parses it with org.json and turns each entry into a WifiItem. No state
 * changes between calls, and parse errors are logged through ExceptionLogger instead of being
 * thrown.
 */
package com.melvarex.x.location;

import com.util.log.core.ExceptionLogger;
import com.melvarex.x.location.entities.WifiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so callers use DebugUtils.mockResults() directly and no instance is
 * needed.
 */
public class DebugUtils {

    /**
     * Each sample has one top-level "signals" array, and every entry in it has string values for
     * bssid, rssi and ssid. Entries are listed from strongest to weakest rssi, and mockResults
     * keeps that order. Several bssids appear in more than one sample, so successive calls can
     * return overlapping access points.
     */
    private static final String DATASIGNALS0 = "{\"signals\": [{\"bssid\": \"70:ba:ef:14:16:33\", \"rssi\": \"-43\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:30\", \"rssi\": \"-43\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:31\", \"rssi\": \"-43\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"00:1f:7a:77:0c:51\", \"rssi\": \"-61\", \"ssid\": \"@ffan\"}, {\"bssid\": \"30:fc:68:0f:f7:3b\", \"rssi\": \"-62\", \"ssid\": \"YY-SPORTS\"}, {\"bssid\": \"70:ba:ef:14:1c:11\", \"rssi\": \"-63\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1c:10\", \"rssi\": \"-66\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:1c:13\", \"rssi\": \"-67\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"00:1f:7a:76:fd:61\", \"rssi\": \"-68\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:57:31\", \"rssi\": \"-72\", \"ssid\": \"GTTX\"}]}";

    /**
     * Follows the same layout as the first sample: 15 entries sorted by falling rssi, from -43
     * down to -66.
     */
    private static final String DATASIGNALS1 = "{\"signals\": [{\"bssid\": \"70:ba:ef:14:16:33\", \"rssi\": \"-43\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:30\", \"rssi\": \"-43\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:31\", \"rssi\": \"-43\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:6d:11\", \"rssi\": \"-51\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:6d:13\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:6d:10\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:76:8b:11\", \"rssi\": \"-58\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1c:11\", \"rssi\": \"-63\", \"ssid\": \"GTTX\"}, {\"bssid\": \"00:1f:7a:77:08:81\", \"rssi\": \"-63\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:b4:d0\", \"rssi\": \"-66\", \"ssid\": \"GTTX_POS\"}]}";

    /**
     * Follows the same layout, with rssi values from -46 down to -60 and four entries tied at -60
     * at the end.
     */
    private static final String DATASIGNALS2 = "{\"signals\": [{\"bssid\": \"70:ba:ef:14:98:d1\", \"rssi\": \"-46\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1a:51\", \"rssi\": \"-47\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1a:53\", \"rssi\": \"-48\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:1a:50\", \"rssi\": \"-49\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:77:14:71\", \"rssi\": \"-50\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:77:16:71\", \"rssi\": \"-55\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:7d:31\", \"rssi\": \"-60\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:7d:30\", \"rssi\": \"-60\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:7d:33\", \"rssi\": \"-60\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"00:1f:7a:76:ff:51\", \"rssi\": \"-60\", \"ssid\": \"@ffan\"}]}";

    /**
     * Has 14 entries, one fewer than the earlier samples, so callers should not assume a fixed
     * list size.
     */
    private static final String DATASIGNALS3 = "{\"signals\": [{\"bssid\": \"e4:8d:8c:4b:17:b3\", \"rssi\": \"-39\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"e6:8d:8c:4b:17:b3\", \"rssi\": \"-39\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:4b:17:b4\", \"rssi\": \"-39\", \"ssid\": \"\"}, {\"bssid\": \"0e:18:d6:9d:f3:21\", \"rssi\": \"-62\", \"ssid\": \"GuestNet123\"}, {\"bssid\": \"0a:18:d6:9d:f3:21\", \"rssi\": \"-63\", \"ssid\": \"StaffNet12345\"}, {\"bssid\": \"e4:8d:8c:6b:90:ff\", \"rssi\": \"-65\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"b0:95:8e:8b:93:5e\", \"rssi\": \"-66\", \"ssid\": \"fengyutaoyuan\"}, {\"bssid\": \"e6:8d:8c:6b:90:ff\", \"rssi\": \"-68\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"f4:83:cd:16:d8:7b\", \"rssi\": \"-68\", \"ssid\": \"jingchengxiaojiangnan\"}, {\"bssid\": \"e6:8d:8c:6b:91:00\", \"rssi\": \"-69\", \"ssid\": \"\"}, {\"bssid\": \"f4:83:cd:37:bb:1b\", \"rssi\": \"-71\", \"ssid\": \"Power\"}, {\"bssid\": \"fc:d7:33:e6:ee:b2\", \"rssi\": \"-73\", \"ssid\": \"GANGES\"}, {\"bssid\": \"8c:a6:df:4f:f8:96\", \"rssi\": \"-75\", \"ssid\": \"Mango Mee\"}, {\"bssid\": \"d0:5b:a8:8e:8b:25\", \"rssi\": \"-80\", \"ssid\": \"MF910S_8E8B25\"}]}";

    /**
     * Has 13 entries, the smallest sample, ending in two entries tied at -78.
     */
    private static final String DATASIGNALS4 = "{\"signals\": [{\"bssid\": \"d4:ca:6d:c6:16:ae\", \"rssi\": \"-45\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"d6:ca:6d:c6:16:af\", \"rssi\": \"-45\", \"ssid\": \"\"}, {\"bssid\": \"f4:83:cd:38:a0:d3\", \"rssi\": \"-47\", \"ssid\": \"OMNILAND\"}, {\"bssid\": \"30:fc:68:d5:c1:bf\", \"rssi\": \"-57\", \"ssid\": \"ligojuice\"}, {\"bssid\": \"0a:18:d6:2d:17:16\", \"rssi\": \"-61\", \"ssid\": \"StaffNet12345\"}, {\"bssid\": \"0e:18:d6:2d:17:16\", \"rssi\": \"-65\", \"ssid\": \"GuestNet123\"}, {\"bssid\": \"e6:8d:8c:4b:17:ae\", \"rssi\": \"-65\", \"ssid\": \"\"}, {\"bssid\": \"88:25:93:c7:6e:ba\", \"rssi\": \"-67\", \"ssid\": \"HomeNet3\"}, {\"bssid\": \"b0:95:8e:8b:93:5e\", \"rssi\": \"-68\", \"ssid\": \"fengyutaoyuan\"}, {\"bssid\": \"b0:95:8e:8c:c0:7f\", \"rssi\": \"-72\", \"ssid\": \"HomeNet1\"}, {\"bssid\": \"c8:3a:35:49:d5:59\", \"rssi\": \"-76\", \"ssid\": \"HomeNet2\"}, {\"bssid\": \"f4:83:cd:c0:2d:59\", \"rssi\": \"-78\", \"ssid\": \"UMANTO HOME\"}, {\"bssid\": \"00:0e:10:20:71:ac\", \"rssi\": \"-78\", \"ssid\": \"NetShare\"}]}";

    /**
     * Has 15 entries in the same schema and ordering as the other samples.
     */
    private static final String DATASIGNALS5 = "{\"signals\": [{\"bssid\": \"8c:a6:df:c4:ef:54\", \"rssi\": \"-56\", \"ssid\": \"laxiaobang_SMTJ\"}, {\"bssid\": \"f4:83:cd:9a:cc:c2\", \"rssi\": \"-62\", \"ssid\": \"HHT\"}, {\"bssid\": \"b0:95:8e:33:19:be\", \"rssi\": \"-64\", \"ssid\": \"Cresco冰淇淋\"}, {\"bssid\": \"28:6c:07:52:55:d3\", \"rssi\": \"-66\", \"ssid\": \"laxiaobang_SMTJ1\"}, {\"bssid\": \"88:25:93:be:3c:71\", \"rssi\": \"-66\", \"ssid\": \"WX-zaihuangbao\"}, {\"bssid\": \"04:5f:a7:4f:94:fc\", \"rssi\": \"-67\", \"ssid\": \"KLNM\"}, {\"bssid\": \"14:75:90:18:22:24\", \"rssi\": \"-68\", \"ssid\": \"TP-LINK_9FA0\"}, {\"bssid\": \"88:25:93:be:45:93\", \"rssi\": \"-69\", \"ssid\": \"WX-zaihuangbao\"}, {\"bssid\": \"88:25:93:c9:7c:82\", \"rssi\": \"-70\", \"ssid\": \"YiDe\"}, {\"bssid\": \"e6:8d:8c:72:b1:66\", \"rssi\": \"-70\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:b1:66\", \"rssi\": \"-71\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"e6:8d:8c:72:b1:67\", \"rssi\": \"-72\", \"ssid\": \"\"}, {\"bssid\": \"64:a6:51:4a:bd:36\", \"rssi\": \"-73\", \"ssid\": \"Huawei AP\"}, {\"bssid\": \"f4:83:cd:a7:09:10\", \"rssi\": \"-75\", \"ssid\": \"work\"}, {\"bssid\": \"f4:83:cd:af:1c:87\", \"rssi\": \"-76\", \"ssid\": \"TP-LINK_1C87\"}]}";

    /**
     * Has 15 entries, with rssi ties at -53, -63, -64 and -65, kept in the order listed.
     */
    private static final String DATASIGNALS6 = "{\"signals\": [{\"bssid\": \"e4:8d:8c:6b:8a:57\", \"rssi\": \"-53\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:6b:8a:57\", \"rssi\": \"-53\", \"ssid\": \"\"}, {\"bssid\": \"74:67:f7:32:3f:d0\", \"rssi\": \"-55\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:6b:8a:6c\", \"rssi\": \"-56\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:ab:93\", \"rssi\": \"-61\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:93\", \"rssi\": \"-62\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:72:b2:8c\", \"rssi\": \"-63\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:ab:ab\", \"rssi\": \"-63\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:b2:8c\", \"rssi\": \"-63\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:72:ab:a5\", \"rssi\": \"-64\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:ab\", \"rssi\": \"-64\", \"ssid\": \"\"}, {\"bssid\": \"50:fa:84:11:7d:5b\", \"rssi\": \"-65\", \"ssid\": \"Caesar\"}, {\"bssid\": \"e4:8d:8c:72:ab:00\", \"rssi\": \"-65\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:00\", \"rssi\": \"-65\", \"ssid\": \"\"}, {\"bssid\": \"38:22:d6:d9:2c:70\", \"rssi\": \"-66\", \"ssid\": \"ChinaNet\"}]}";

    /**
     * Adding a new constant to this array is enough to include it in the random choice, because
     * mockResults bounds its index by DATASIGNALS.length.
     */
    private static final String[] DATASIGNALS =
            new String[]{DATASIGNALS0, DATASIGNALS1, DATASIGNALS2, DATASIGNALS3, DATASIGNALS4, DATASIGNALS5, DATASIGNALS6};

    /**
     * Returns the entries of one randomly chosen set as new WifiItem objects, in the order the
     * JSON lists them. Nothing sorts or removes duplicate bssids. The result is never null: on
     * failure it is empty or partial.
     */
    public static List<WifiItem> mockResults() {
        // nextInt(length) returns a value from 0 to length - 1, so every index is in range. With
        // the seven samples here, a value of 3 selects DATASIGNALS3 and yields up to 14 items. A
        // new Random is created on each call, so nothing carries over between calls.
        int pos = (new Random()).nextInt(DATASIGNALS.length);
        String jsonStr = DATASIGNALS[pos];
        // The list is created before the try block so that whatever was collected is still
        // returned if a later step throws.
        List<WifiItem> scaned = new ArrayList<>();
        try {
            // If the chosen string cannot be parsed, or it has no "signals" array, a JSONException
            // is thrown here or on the next line. The outer catch then handles it, and the list is
            // returned empty.
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray jsonArr = jsonObj.getJSONArray("signals");
            // The length is read once, and getJSONObject(i) is called only for indexes from 0 to
            // len - 1.
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                // Each entry gets its own try block, so one bad entry is logged and skipped while
                // the loop goes on with the rest.
                try {
                    JSONObject json = jsonArr.getJSONObject(i);
                    String bssid = json.getString("bssid");
                    // In the samples, rssi is a quoted string such as "-43". org.json's getInt
                    // converts it to the int -43, and a value that cannot be converted throws a
                    // JSONException.
                    int rssi = json.getInt("rssi");
                    String ssid = json.getString("ssid");
                    // The item is created only after all three fields have been read, so an entry
                    // that fails any getter never reaches the list as a half-filled WifiItem.
                    WifiItem item = new WifiItem();
                    item.setBssid(bssid);
                    item.setRssi(rssi);
                    item.setSsid(ssid);
                    // Items are added in array order, so the list keeps the sample's
                    // strongest-first ordering.
                    scaned.add(item);
                } catch (JSONException e) {
                    // The handler logs the exception and moves to the next index, and the list
                    // only lacks the failed entry.
                    ExceptionLogger.d(e, "mockResults failed with JSONException");
                }
            }
        } catch (Exception ex) {
            // Catches any Exception, not only JSON errors. Items added before the failure stay in
            // the list, so the caller may get a partial result with no exception thrown.
            ExceptionLogger.d(ex, "mockResults failed with Exception");
        }
        // The same list instance is returned on success and on every failure path, so callers can
        // iterate it without a null check.
        return scaned;
    }


}
