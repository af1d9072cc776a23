/*
 * Supplies the map with an info-window view for markers. One InflatedInfoWindowView is built in
 * the constructor and reused for every marker: b returns null, while a writes marker.d() and
 * marker.c() into that view through setTimeAndAddress and returns it.
 */
package com.lordedex.adapter;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lordedex.view.InflatedInfoWindowView;
import com.lordedex.view.InfoWindowView;

public class MarkerInfoWindowAdapter implements GoogleMap.b_2 {
    private Context context;
    private InfoWindowView infoView;
    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
        if (infoView == null) {
            infoView = InflatedInfoWindowView.build(context);
        }
    }

    @Override
    public View b(Marker marker) {
        return null;
    }

    @Override
    public View a(Marker marker) {
        infoView.setTimeAndAddress(marker.d(), marker.c());
        return infoView;
    }

    public InfoWindowView getInfoView() {
        return infoView;
    }
}
