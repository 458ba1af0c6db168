package com.bravitix.washingtondctransitapp.model.bean.wmata;

import com.google.gson.annotations.SerializedName;

/**
 * One bus incident of the WMATA API.
 */
public class WmataBusIncident {
    @SerializedName("Description")
    private String description;
    /** When it was last updated, e.g. "2026-12-15T09:05:00". */
    @SerializedName("DateUpdated")
    private String dateUpdated;

    public String getDescription() {
        return description;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }
}
