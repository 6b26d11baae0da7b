// Stand-in for Google Maps' UiSettings: which gestures the map view follows.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGestures = true;
    boolean zoomGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    /** The stand-in draws no zoom controls. */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    /** The stand-in draws no location button. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
