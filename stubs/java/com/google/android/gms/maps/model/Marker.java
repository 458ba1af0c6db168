// A plain stand-in for the Google Maps Android API, which is not served here: it renders nothing and only keeps what it is given.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(String title, String snippet, LatLng position, BitmapDescriptor icon) {
        this.title = title;
        this.snippet = snippet;
        this.position = position;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
