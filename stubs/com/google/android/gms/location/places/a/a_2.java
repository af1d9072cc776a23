// Stand-in for Play services places: the place autocomplete. a_3(mode).a(activity) makes the
// Intent that starts the search (action ACTION, mode in EXTRA_MODE). What comes back is read from
// the result Intent the run supplies: a(context, data) is the place the user chose, built from the
// extras "place_address" (String), "place_latitude" and "place_longitude" (double), or null when
// the result holds no position; b(context, data) is the status message in "status_message".
package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class a_2 {
    public static final String ACTION = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode";
    private static final String EXTRA_ADDRESS = "place_address";
    private static final String EXTRA_LATITUDE = "place_latitude";
    private static final String EXTRA_LONGITUDE = "place_longitude";
    private static final String EXTRA_STATUS = "status_message";

    private a_2() {
    }

    public static Place a(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place(data.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    /**
     * Gives only a message String, where the places library returns a Status.
     */
    public static String b(Context context, Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_STATUS);
    }

    public static class a_3 {
        private final int mode;

        public a_3(int mode) {
            this.mode = mode;
        }

        public Intent a(Activity activity) throws com.google.android.gms.common.d_2, com.google.android.gms.common.c_2 {
            // Never throws the declared exceptions, where the places library first checks that
            // Play services is available.
            return new Intent(ACTION).putExtra(EXTRA_MODE, mode);
        }
    }
}
