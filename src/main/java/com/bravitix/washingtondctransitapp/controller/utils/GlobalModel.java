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

    /** Rows of the same type with equal data are equal, so a list can tell a row it already holds. */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalModel && type == ((GlobalModel) o).type && mapMain.equals(((GlobalModel) o).mapMain);
    }

    @Override
    public int hashCode() {
        return mapMain.hashCode();
    }
}
