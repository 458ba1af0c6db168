package com.bravitix.washingtondctransitapp.model.bean.wmata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The WMATA API's answer to Incidents, the rail incidents.
 */
public class WmataRailIncidentsResponse {
    @SerializedName("Incidents")
    private List<WmataRailIncident> incidents = new ArrayList<>();

    public List<WmataRailIncident> getIncidents() {
        return incidents;
    }
}
