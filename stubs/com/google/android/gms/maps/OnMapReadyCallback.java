// Stand-in for Google Maps (play-services-maps): OnMapReadyCallback, told the GoogleMap once
// the SupportMapFragment has its view.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
