/*
 * Carries a Places API Place, exposed through a read-only getter.
 */
package com.lordedex.ui.event;

import com.google.android.gms.location.places.Place;

public class PlaceEvent {

    private Place place;

    public Place getPlace() {
        return place;
    }
}
