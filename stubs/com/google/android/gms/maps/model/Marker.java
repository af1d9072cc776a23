// Stand-in for Google Maps (play-services-maps): Marker, a pin on a GoogleMap made from
// MarkerOptions. a(boolean) = visible, a(float) = alpha, a(float, float) = info window anchor,
// a(String) = snippet, b(String) = title, b() = position, c() = snippet, d() = title,
// e()/f() = show/hide its info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float alpha;
    private boolean visible = true;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;
    private String title;
    private String snippet;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.alpha = options.alpha;
    }

    public void a(boolean visible) {
        this.visible = visible;
        if (!visible) {
            f();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void a(float alpha) {
        this.alpha = alpha;
    }

    /**
     * The anchor is only stored; GoogleMap never reads it, so the info window does not follow it
     * as on a real map.
     */
    public void a(float anchorU, float anchorV) {
        infoWindowAnchorU = anchorU;
        infoWindowAnchorV = anchorV;
    }

    public void a(String snippet) {
        this.snippet = snippet;
    }

    public void b(String title) {
        this.title = title;
    }

    public LatLng b() {
        return position;
    }

    public String c() {
        return snippet;
    }

    public String d() {
        return title;
    }

    public void e() {
        map.showInfoWindow(this);
    }

    public void f() {
        map.hideInfoWindow(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }
}
