package com.bravitix.washingtondctransitapp.model.bean.wmata;

import com.google.gson.annotations.SerializedName;

/**
 * One rail incident of the WMATA API.
 */
public class WmataRailIncident {
    @SerializedName("Description")
    private String description;
    /** When it was last updated, e.g. "2026-12-16T14:21:28". */
    @SerializedName("DateUpdated")
    private String dateUpdated;

    public String getDescription() {
        return description;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }
}
