/*
 * Holds the last known position and the geofence zones registered through a location library, and
 * reports both as sticky EventBus posts. startLocationUpdates sets this object as the location
 * listener and posts the initial fix if one exists. Each later update arrives through a(Location),
 * which replaces lastLatLng and posts a LocationEvent. registerZones and removeGeofence use the
 * context stored by setContext, so setContext must be called first, while the start, stop and
 * availability calls take their own Context.
 */
package com.lordedex.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.lordedex.analytics.AppAnalytics;
import com.lordedex.ui.event.GeofenceEvent;
import com.lordedex.ui.event.LocationEvent;
import com.lordedex.model.NotificationZone;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Unsynchronized lazy singleton that keeps the last fix and every zone registered since it was
 * created, less the zones whose fence was removed.
 */
public class LocationTracker implements io.nlopez.smartlocation.d_2 {
    private static LocationTracker instance;
    /**
     * Every registerZones call appends to this list and hands the whole list to the library, not
     * just the new zones.
     */
    private ArrayList<io.nlopez.smartlocation.geofencing.a.a_2> zones = new ArrayList<>();
    private Context context;

    /**
     * Reflects only the last start or stop call made on this object.
     */
    private boolean tracking;
    /**
     * Stays null until the first fix arrives; distanceTo measures from it.
     */
    private LatLng lastLatLng;

    private io.nlopez.smartlocation.c_2 geofenceListener = new io.nlopez.smartlocation.c_2() {
        @Override
        public void a(io.nlopez.smartlocation.geofencing.b.a_2 transition) {
            // postSticky keeps the latest transition, so subscribers that register later still
            // receive it.
            de.greenrobot.event.EventBus.getDefault().postSticky(new GeofenceEvent(transition));
        }
    };

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public boolean isLocationAvailable(Context context) {
        return io.nlopez.smartlocation.f.a(context).a().a().a();
    }

    public void startLocationUpdates(Context context)
    {
        tracking = true;
        Logger.logMethodTag("startLocationListener");
        io.nlopez.smartlocation.f.a_2 builder = new io.nlopez.smartlocation.f.a_2(context);
        builder.a(false);

        io.nlopez.smartlocation.f.c_2 locationControl = builder.a().a();
        locationControl.a(io.nlopez.smartlocation.a.a.b_2.a);
        locationControl.a(this);

        // The initial fix may be null, in which case nothing is posted and lastLatLng keeps its
        // previous value.
        Location initialLoc = locationControl.b();
        if (initialLoc != null) {
            double latitude = initialLoc.getLatitude();
            double longitude = initialLoc.getLongitude();

            lastLatLng = new LatLng(latitude, longitude);

            de.greenrobot.event.EventBus.getDefault().postSticky(new LocationEvent(lastLatLng));

            // Analytics receives only this initial fix, not later updates.
            AppAnalytics.getInstance(context).trackInitialLocation(latitude, longitude);
        }
    }

    public LatLng getLastLatLng() {
        return lastLatLng;
    }

    public void stopLocationUpdates(Context context)
    {
        tracking = false;
        Logger.logMethodTag("stopLocation");
        io.nlopez.smartlocation.f.a(context).a().c();
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Listener callback for each update. postSticky keeps only the newest LocationEvent as the
     * sticky one.
     */
    @Override
    public void a(Location location) {
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        de.greenrobot.event.EventBus.getDefault().postSticky(new LocationEvent(lastLatLng));
    }

    public void registerZones(ArrayList<NotificationZone> zones){
        for (NotificationZone zone : zones){
            // The zone id, as a string, is the fence id that removeGeofence later matches against
            // tag. intValue() drops any fraction of the radius before the float cast.
            io.nlopez.smartlocation.geofencing.a.a_2 geofenceZone = new io.nlopez.smartlocation.geofencing.a.a_2.a_3(String.valueOf(zone.getId()))
                    .a(1)
                    .a(Geofence.NEVER_EXPIRE)
                    .a(zone.getLocation().getLat())
                    .b(zone.getLocation().getLng())
                    .a((float) zone.getRadius().intValue())
                    .a();

            this.zones.add(geofenceZone);
        }
        io.nlopez.smartlocation.f.a(context)
                .b()
                .a(this.zones)
                .a(geofenceListener);
    }

    /**
     * Removes the fence and its zone from this.zones, so the next registerZones call does not send
     * it again.
     */
    public void removeGeofence(String tag){
        for (Iterator<io.nlopez.smartlocation.geofencing.a.a_2> it = zones.iterator(); it.hasNext();) {
            // Removes every entry whose a() value equals tag, so repeated entries with that tag
            // all go.
            if (it.next().a().equals(tag)) {
                it.remove();
            }
        }
        io.nlopez.smartlocation.f.a(context).b().a(tag);
    }

    public double distanceTo(LatLng latLng)
    {
        // Measures from lastLatLng, so a fix must have been recorded first.
        return com.google.maps.android.d_2.b(lastLatLng, latLng);
    }
}
