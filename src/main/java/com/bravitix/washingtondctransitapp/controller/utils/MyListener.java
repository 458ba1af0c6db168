package com.bravitix.washingtondctransitapp.controller.utils;

import java.util.HashMap;

/**
 * Receives what JsonPost produces: the result map, its source tag ("live", "local", "LocalDB" or
 * "searched") and the request code that asked for it.
 */
public interface MyListener {
    void callback(HashMap<String, Object> tmpMap, String json, int requestCode) throws ClassNotFoundException;
}
