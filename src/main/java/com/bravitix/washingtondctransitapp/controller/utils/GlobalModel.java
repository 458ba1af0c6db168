package com.bravitix.washingtondctransitapp.controller.utils;

import java.util.HashMap;

/**
 * One list row: the row's data map and its type.
 */
public class GlobalModel {
    private final HashMap<String, Object> mapMain;
    private final int type;

    public GlobalModel(HashMap<String, Object> mapMain, int type) {
        this.mapMain = mapMain;
        this.type = type;
    }

    public HashMap<String, Object> getMapMain() {
        return mapMain;
    }
}
