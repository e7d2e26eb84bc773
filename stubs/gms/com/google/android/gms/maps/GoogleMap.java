package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap: records markers, camera, map type, info window adapter and
 * click listener (getters let a test read them back). A shown info window is put on the MapView.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private View infoWindow;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void clear() {
        markers.clear();
        hideInfoWindow();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        // Always reports success, whatever the device supports.
        return true;
    }

    /**
     * Only recorded: there is no location permission check, whereas the Maps SDK throws
     * SecurityException when the permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, unlike the Maps SDK, which animates over time, so the camera is already
        // at its target when this returns.
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, shown over the map. */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        if (infoWindowAdapter == null) {
            return;
        }
        View v = infoWindowAdapter.getInfoWindow(marker);
        if (v == null) {
            v = infoWindowAdapter.getInfoContents(marker);
        }
        if (v != null) {
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            // The adapter's live view is centred on the MapView, not placed at the marker, whereas
            // the Maps SDK draws a rendered image of it above the marker.
            mapView.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            infoWindow = v;
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }
}
