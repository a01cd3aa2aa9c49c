package com.alibaba.tcms.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map of names to numbers as JSON text and back.
 */
public class MapJsonParser {

	private static final MapJsonParser instance = new MapJsonParser();

	public static MapJsonParser getInstance() {
		return instance;
	}

	public String packData(Map<String, Integer> map) {
		return new JSONObject(map).toString();
	}

	/** The map in {@code json}; empty when the text is no JSON object. */
	public HashMap<String, Integer> unPackData(String json) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.optInt(key));
			}
		} catch (JSONException e) {
			map.clear();
		}
		return map;
	}
}
