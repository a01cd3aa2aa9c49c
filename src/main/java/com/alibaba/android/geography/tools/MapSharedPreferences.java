/*
 * Persists map choices in one private SharedPreferences file. A single selected AoiItem is kept as
 * flat keys, and a map of SmartAdjustAoiItem values is kept as one Gson JSON string. Every write
 * uses commit, so it finishes before the method returns.
 */
package com.alibaba.android.geography.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.AoiItem;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.HashMap;

public class MapSharedPreferences {
    /**
     * Opened lazily by with() from the first Context passed in and reused afterwards; volatile for
     * the double-checked locking there.
     */
    private static volatile SharedPreferences SP;
    private static final String FILE_NAME = "amap_preference";

    private static final String KEY_AOI_SELECTED = "aoi_selected";
    private static final String KEY_AOI_ID = "aoi_id";
    private static final String KEY_AOI_NAME = "aoi_name";
    private static final String KEY_AOI_AREA = "aoi_area";
    private static final String KEY_AOI_CODE = "aoi_code";
    private static final String KEY_AOI_LAT = "aoi_lat";
    private static final String KEY_AOI_LON = "aoi_lon";

    private static final String KEY_AOI_SELECTED_MAP = "aoi_selected_map";


    public static void save(Context context, AoiItem item) {
        if (item == null) {
            // Only the flag is cleared; the previous id, name and coordinates stay stored, and
            // hasAoi then reports false.
            with(context).edit().putBoolean(KEY_AOI_SELECTED, false).commit();
        } else {
            // The center point is narrowed to float, keeping about seven significant digits, so
            // 30.123456789 reads back near 30.12346; getAoiCenterPoint must be non-null here.
            with(context).edit()
                    .putBoolean(KEY_AOI_SELECTED, true)
                    .putString(KEY_AOI_ID, item.getAoiId())
                    .putString(KEY_AOI_NAME, item.getAoiName())
                    .putFloat(KEY_AOI_AREA, item.getAoiArea())
                    .putString(KEY_AOI_CODE, item.getAdCode())
                    .putFloat(KEY_AOI_LAT, (float) item.getAoiCenterPoint().getLatitude())
                    .putFloat(KEY_AOI_LON, (float) item.getAoiCenterPoint().getLongitude())
                    .commit();
        }
    }

    public static void save(Context context, HashMap<String, SmartAdjustAoiItem> map) {
        Gson gson = new Gson();
        String json;
        // A null or empty map is stored as an empty string, which getSmartAdjustMap turns back
        // into null rather than an empty map.
        if (map == null || map.size() == 0) {
            json = "";
        } else {
            json = gson.toJson(map);
        }
        with(context).edit().putString(KEY_AOI_SELECTED_MAP, json).commit();
    }

    public static HashMap<String, SmartAdjustAoiItem> getSmartAdjustMap(Context context) {
        String json = with(context).getString(KEY_AOI_SELECTED_MAP, "");
        HashMap<String, SmartAdjustAoiItem> map = null;
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            try {
                // The TypeToken keeps the generic value type so Gson builds SmartAdjustAoiItem
                // values; any parse failure leaves the result null.
                map = gson.fromJson(json, new TypeToken<HashMap<String, SmartAdjustAoiItem>>() {
                }.getType());
            } catch (Exception e) {
                // unreadable stored data yields no map
            }
        }
        return map;
    }

    public static boolean hasAoi(Context context) {
        return with(context).getBoolean(KEY_AOI_SELECTED, false);
    }

    /**
     * The item is built even when hasAoi is false, so stored values or the empty-string and 0
     * defaults come back regardless.
     */
    public static AoiItem get(Context context) {
        AoiItem item = new AoiItem();
        SharedPreferences sp = with(context);
        item.setId(sp.getString(KEY_AOI_ID, ""));
        item.setName(sp.getString(KEY_AOI_NAME, ""));
        item.setArea(sp.getFloat(KEY_AOI_AREA, 0));
        item.setAdcode(sp.getString(KEY_AOI_CODE, ""));
        item.setLocation(new LatLonPoint(sp.getFloat(KEY_AOI_LAT, 0), sp.getFloat(KEY_AOI_LON, 0)));
        return item;
    }

    private static SharedPreferences with(Context context) {
        if (SP == null) {
            synchronized (MapSharedPreferences.class) {
                if (SP == null)
                    SP = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        return SP;
    }
}
