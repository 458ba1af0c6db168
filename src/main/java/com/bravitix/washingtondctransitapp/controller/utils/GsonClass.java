package com.bravitix.washingtondctransitapp.controller.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes row maps between screens and into the database as JSON. Numbers come back as Double, so
 * an id of 1001 reads back as "1001.0".
 */
public class GsonClass {
    private final Gson gson = new Gson();

    public String serializeHashMap(HashMap<String, Object> map) {
        return gson.toJson(map);
    }

    public HashMap<String, Object> deSerializeHashMap(String json) {
        return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
    }

    public ArrayList<HashMap<String, Object>> deSerializeArrayList(String json) {
        return gson.fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
    }
}
