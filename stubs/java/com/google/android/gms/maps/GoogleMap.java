// A plain stand-in for the Google Maps Android API, which is not served here: it renders nothing and only keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraUpdate cameraUpdate;

    public GoogleMap() {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** Copies the options' current values, so the caller may reuse the options object. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getTitle(), options.getSnippet(), options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    /** Copies the options' current points, colour and width. */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints(), options.getColor(), options.getWidth());
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        this.cameraUpdate = update;
    }

    // Read-back for tests.

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }
}
