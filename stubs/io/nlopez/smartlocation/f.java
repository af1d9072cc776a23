// Stand-in for SmartLocation: the entry point. f.a(context) (or new a_2(context) built with a())
// gives a() = location control (c_2) and b() = geofencing control. Locations come from Android's
// LocationManager, from every enabled provider, so whatever sets the device position (on a
// device, or Robolectric's ShadowLocationManager in a test) feeds them; the location control
// hears at most one location per interval of its parameters, geofencing every location.
// Updates and geofences belong to the process, not to one f, as a later f.a(context) must stop or
// change them.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class f {
    private static final String TAG = "SmartLocation";

    private static LocationListener updates;
    private static LocationListener fenceUpdates;
    private static final Map<String, io.nlopez.smartlocation.geofencing.a.a_2> geofences = new LinkedHashMap<>();
    private static final Map<String, Long> addedAt = new HashMap<>();
    private static final Map<String, Boolean> inside = new HashMap<>();

    private final Context context;
    private final boolean logging;

    f(Context context, boolean logging) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.logging = logging;
    }

    public static f a(Context context) {
        return new a_2(context).a();
    }

    public c_2 a() {
        return new c_2();
    }

    public GeofencingControl b() {
        return new GeofencingControl();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks every enabled provider but the passive one (it repeats the others) for updates on the main thread. */
    private void request(LocationListener listener, long interval, float distance) {
        LocationManager manager = locationManager();
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, interval, distance, listener, Looper.getMainLooper());
            }
        }
    }

    /** The most recent last known location of any provider, or null. */
    private Location lastLocation() {
        LocationManager manager = locationManager();
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Builder: a(boolean) = log each location, a() = build. */
    public static class a_2 {
        private final Context context;
        private boolean logging = true;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(boolean logging) {
            this.logging = logging;
            return this;
        }

        public f a() {
            return new f(context, logging);
        }
    }

    /** Whether location can be had: a() = some location provider is enabled. */
    public class LocationState {
        public boolean a() {
            LocationManager manager = locationManager();
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Location control: a(params) = how often, a(listener) = start telling the listener each new
     * location (replacing an earlier start), b() = last known location, c() = stop, a() = state.
     */
    public class c_2 {
        private io.nlopez.smartlocation.a.a.b_2 params = io.nlopez.smartlocation.a.a.b_2.a;

        public c_2 a(io.nlopez.smartlocation.a.a.b_2 params) {
            this.params = params;
            return this;
        }

        public void a(final d_2 listener) {
            c();
            updates = location -> {
                if (logging) {
                    Log.d(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
                }
                listener.a(location);
            };
            request(updates, params.interval, params.distance);
        }

        public Location b() {
            return lastLocation();
        }

        public void c() {
            if (updates != null) {
                locationManager().removeUpdates(updates);
                updates = null;
            }
        }

        public LocationState a() {
            return new LocationState();
        }
    }

    /**
     * Geofencing control: a(zones) = add zones (a zone with the same id is replaced), a(id) = remove
     * a zone, a(listener) = start watching. Each new location is compared with every zone: inside
     * is within its radius of its centre; a change from outside (or unknown) to inside is an enter
     * (1), from inside to outside an exit (2), and the listener hears those the zone asked for.
     * A zone is dropped once its duration has passed.
     */
    public class GeofencingControl {
        public GeofencingControl a(List<io.nlopez.smartlocation.geofencing.a.a_2> zones) {
            for (io.nlopez.smartlocation.geofencing.a.a_2 zone : zones) {
                geofences.put(zone.a(), zone);
                addedAt.put(zone.a(), SystemClock.elapsedRealtime());
                inside.remove(zone.a());
            }
            return this;
        }

        public void a(String requestId) {
            geofences.remove(requestId);
            addedAt.remove(requestId);
            inside.remove(requestId);
        }

        public void a(final io.nlopez.smartlocation.c_2 listener) {
            if (fenceUpdates != null) {
                locationManager().removeUpdates(fenceUpdates);
            }
            fenceUpdates = location -> check(location, listener);
            request(fenceUpdates, 0, 0f);
            Location last = lastLocation();
            if (last != null) {
                check(last, listener);
            }
        }

        /**
         * Zones are tested only as locations arrive, by this class's own distance check, unlike
         * SmartLocation, whose geofencing registers the zones with Google Play Services and gets
         * the transitions from there.
         */
        private void check(Location location, io.nlopez.smartlocation.c_2 listener) {
            long now = SystemClock.elapsedRealtime();
            for (io.nlopez.smartlocation.geofencing.a.a_2 zone : new ArrayList<>(geofences.values())) {
                if (zone.expiration >= 0 && now - addedAt.get(zone.a()) > zone.expiration) {
                    a(zone.a());
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), zone.latitude, zone.longitude, distance);
                boolean isInside = distance[0] <= zone.radius;
                boolean wasInside = Boolean.TRUE.equals(inside.put(zone.a(), isInside));
                // Only enter (1) and exit (2) are ever produced here, so a zone that asks only for
                // dwell (4) is never reported, unlike Play Services geofencing, which reports
                // dwell once the device has stayed inside the zone.
                int transition = isInside ? 1 : 2;
                if (isInside != wasInside && (zone.transition & transition) != 0) {
                    listener.a(new io.nlopez.smartlocation.geofencing.b.a_2(zone, transition));
                }
            }
        }
    }
}
