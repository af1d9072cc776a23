package com.lordedex.ui.event;

/**
 * No constructor or setter, so place stays null.
 */
public class PlaceEvent {

    private com.google.android.gms.location.places.a_2 place;

    public com.google.android.gms.location.places.a_2 getPlace() {
        return place;
    }
}
