/*
 * Gson maps the bus-incident answer onto this class, turning the JSON array under "BusIncidents"
 * into WmataBusIncident objects.
 */
package com.bravitix.washingtondctransitapp.model.bean.wmata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The WMATA API's answer to BusIncidents.
 */
public class WmataBusIncidentsResponse {
    /**
     * Starts as an empty list, so an answer without this key still yields an empty list rather
     * than null.
     */
    @SerializedName("BusIncidents")
    private List<WmataBusIncident> busIncidents = new ArrayList<>();

    public List<WmataBusIncident> getBusIncidents() {
        return busIncidents;
    }
}
