package com.bravitix.washingtondctransitapp.controller.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON into plain collections: an object becomes a HashMap, an array an ArrayList and a
 * JSON null a Java null, at every depth.
 */
public class JsonHelper {

	public HashMap<String, Object> getMapData(JSONObject object) {
		HashMap<String, Object> map = new HashMap<>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.opt(key)));
		}
		return map;
	}

	public HashMap<String, Object> jsonToMap(String json) throws JSONException {
		return getMapData(new JSONObject(json));
	}

	private Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return getMapData((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.opt(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
