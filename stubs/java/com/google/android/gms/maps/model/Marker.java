// Stand-in for Google Maps' Marker: a marker on the map, whose info window the map shows when it
// is tapped.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final MarkerOptions options_;
    private final Runnable hideInfoWindow_;

    /** For the map stand-in: hideInfoWindow runs hideInfoWindow. */
    public Marker(MarkerOptions options, Runnable hideInfoWindow) {
        options_ = options;
        hideInfoWindow_ = hideInfoWindow;
    }

    public LatLng getPosition() {
        return options_.position;
    }

    public String getTitle() {
        return options_.title;
    }

    public void hideInfoWindow() {
        hideInfoWindow_.run();
    }

    /** For the map stand-in: the marker's picture, or null. */
    public Bitmap getIcon() {
        return options_.icon != null ? options_.icon.bitmap : null;
    }

    /** For the map stand-in: the info window anchor's vertical part. */
    public float getInfoWindowAnchorV() {
        return options_.anchorV;
    }
}
