// A plain stand-in for the Google Maps Android API, which is not served here: it renders nothing and only keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** The size matters only to a map that draws; this one keeps the bounds and padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
