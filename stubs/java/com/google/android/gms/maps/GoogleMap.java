// Stand-in for Google Maps' GoogleMap, which can't be had here: it keeps the markers and the
// camera it is given, draws a plain map area with the markers (the tapped marker's info window
// above it), follows taps and drags, and fires the callbacks the app registers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final float TILE = 256f;
    private static final int TAP_SLOP = 24;

    final MapView view;
    private final List<Marker> markers_ = new ArrayList<Marker>();
    private final UiSettings uiSettings_ = new UiSettings();
    private LatLng target_ = new LatLng(0, 0);
    private float zoom_ = 2;
    private InfoWindowAdapter infoWindowAdapter_;
    private OnCameraChangeListener cameraListener_;
    private OnInfoWindowClickListener infoWindowClickListener_;
    private OnMapClickListener mapClickListener_;
    private Marker shown_;
    private View infoWindow_;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            public void run() {
                if (shown_ == marker[0]) {
                    showInfoWindow(null);
                }
            }
        });
        markers_.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    public void clear() {
        markers_.clear();
        showInfoWindow(null);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. The map view has not been laid out.");
            }
            double lat = (update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2;
            double lng = (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2;
            double spanLat = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude, 1e-4);
            double spanLng = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude, 1e-4);
            double fit = Math.min((view.getWidth() - 2 * update.padding) / spanLng, (view.getHeight() - 2 * update.padding) / spanLat);
            target_ = new LatLng(lat, lng);
            zoom_ = (float) Math.min(21, Math.log(Math.max(fit, 1) * 360 / TILE) / Math.log(2));
        } else {
            if (update.position.target != null) {
                target_ = update.position.target;
            }
            if (!Float.isNaN(update.position.zoom)) {
                zoom_ = update.position.zoom;
            }
        }
        cameraChanged();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter_ = adapter;
    }

    /** The stand-in has no location source; the flag changes nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings_;
    }

    /** Draws the map as it is now into a bitmap and hands it to the callback. */
    public void snapshot(SnapshotReadyCallback callback) {
        // The callback runs at once, before snapshot returns; Google Maps calls it later,
        // asynchronously.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener_ = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener_ = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener_ = listener;
    }

    /** The stand-in has no location source, so the listener is never called. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    private void cameraChanged() {
        view.requestLayout();
        view.invalidate();
        if (cameraListener_ != null) {
            cameraListener_.onCameraChange(new CameraPosition(target_, zoom_));
        }
    }

    private float scale() {
        return (float) (TILE * Math.pow(2, zoom_) / 360);
    }

    /**
     * Linear degrees-to-pixels projection around the target, not the Web Mercator projection
     * Google Maps uses.
     */
    private float x(LatLng p) {
        return view.getWidth() / 2f + (float) (p.longitude - target_.longitude) * scale();
    }

    private float y(LatLng p) {
        return view.getHeight() / 2f - (float) (p.latitude - target_.latitude) * scale();
    }

    /** Shows the marker's info window from the adapter, or none for null. */
    private void showInfoWindow(Marker marker) {
        if (infoWindow_ != null) {
            view.removeView(infoWindow_);
            infoWindow_ = null;
        }
        shown_ = marker;
        if (marker != null && infoWindowAdapter_ != null) {
            View w = infoWindowAdapter_.getInfoWindow(marker);
            if (w == null) {
                // Contents are used bare, without the default frame Google Maps draws around
                // getInfoContents views.
                w = infoWindowAdapter_.getInfoContents(marker);
            }
            if (w != null) {
                if (w.getParent() instanceof FrameLayout) {
                    ((FrameLayout) w.getParent()).removeView(w);
                }
                infoWindow_ = w;
                final Marker m = marker;
                w.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (infoWindowClickListener_ != null) {
                            infoWindowClickListener_.onInfoWindowClick(m);
                        }
                    }
                });
                // The live view is added, so its children stay interactive and can change; Google
                // Maps renders it once as an image.
                view.addView(w, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        view.requestLayout();
        view.invalidate();
    }

    /** The plain map area. */
    final class MapView extends FrameLayout {
        private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX_, downY_, lastX_, lastY_;
        private boolean dragged_;

        MapView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (infoWindow_ != null && shown_ != null) {
                // Sits 40 pixels above the marker point and ignores the marker's info window
                // anchor, which Google Maps honours.
                int x = (int) x(shown_.getPosition()) - infoWindow_.getMeasuredWidth() / 2;
                int y = (int) y(shown_.getPosition()) - infoWindow_.getMeasuredHeight() - 40;
                infoWindow_.layout(x, y, x + infoWindow_.getMeasuredWidth(), y + infoWindow_.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFE8E4D8);
            paint_.setColor(0xFFAAD3DF);
            canvas.drawRect(0, getHeight() * 0.8f, getWidth(), getHeight(), paint_);
            paint_.setColor(Color.WHITE);
            paint_.setStrokeWidth(3);
            for (int i = 1; i < 4; i++) {
                canvas.drawLine(getWidth() * i / 4f, 0, getWidth() * i / 4f, getHeight(), paint_);
                canvas.drawLine(0, getHeight() * i / 4f, getWidth(), getHeight() * i / 4f, paint_);
            }
            for (Marker m : markers_) {
                float mx = x(m.getPosition()), my = y(m.getPosition());
                Bitmap icon = m.getIcon();
                if (icon != null) {
                    canvas.drawBitmap(icon, mx - icon.getWidth() / 2f, my - icon.getHeight(), null);
                } else {
                    paint_.setColor(0xFFCC0000);
                    canvas.drawCircle(mx, my, 12, paint_);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Only one-finger drags and taps are handled; there is no pinch or double-tap zoom, so
            // zoomGestures is never read.
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX_ = lastX_ = ev.getX();
                downY_ = lastY_ = ev.getY();
                dragged_ = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX_, ev.getY() - downY_) > TAP_SLOP) {
                    dragged_ = true;
                }
                if (dragged_ && uiSettings_.scrollGestures) {
                    target_ = new LatLng(target_.latitude + (ev.getY() - lastY_) / scale(),
                            target_.longitude - (ev.getX() - lastX_) / scale());
                    cameraChanged();
                }
                lastX_ = ev.getX();
                lastY_ = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged_) {
                    tap(ev.getX(), ev.getY());
                }
                return true;
            default:
                return true;
            }
        }

        private void tap(float tx, float ty) {
            for (Marker m : markers_) {
                if (Math.hypot(x(m.getPosition()) - tx, y(m.getPosition()) - ty) < TAP_SLOP * 2) {
                    // Only opens the info window; Google Maps by default also moves the camera to
                    // the tapped marker.
                    showInfoWindow(m);
                    return;
                }
            }
            showInfoWindow(null);
            if (mapClickListener_ != null) {
                mapClickListener_.onMapClick(new LatLng(target_.latitude + (getHeight() / 2f - ty) / scale(),
                        target_.longitude + (tx - getWidth() / 2f) / scale()));
            }
        }
    }
}
