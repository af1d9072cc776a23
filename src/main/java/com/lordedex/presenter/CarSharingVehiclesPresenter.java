/*
 * Keeps an in-memory list of car-sharing vehicles fed from the Firebase Realtime Database path
 * carsharing/vehicles/ and serves filtered, optionally distance-sorted views of it. start passes
 * valueListener and childListener to the database reference for that path. valueListener appends
 * every child whose GPS position has a location, and childListener's b callback replaces the entry
 * with the same id. Both post a sticky StopEvent so views know the data changed. stop passes the
 * listeners to the reference through other calls, drops it and clears the list, and getVehicles
 * keeps only available vehicles that pass the type and exclusive-service rules.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.g;
import com.google.firebase.database.n;
import com.google.gson.JsonSyntaxException;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.StopEvent;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.GpsPosition;
import com.lordedex.model.Service;
import com.lordedex.util.GsonMapper;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.Logger;
import com.lordedex.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Presenter that fires listeners when vehicles come online and as they change
 */
public class CarSharingVehiclesPresenter extends BasePresenter<ArrayList<CarSharingVehicle>> {

    /**
     * Package-visible so the singleton subclass can assign it; start reads it to build the URL, so
     * it must be set before start is called.
     */
    Context context;

    /**
     * Guards start so a second call while running does not build a new reference and pass the
     * listeners again; stop resets it.
     */
    private boolean initialized;

    /**
     * Filled by valueListener, updated in place by childListener and cleared by stop.
     * childListener never adds a vehicle whose id is not already present.
     */
    private List<CarSharingVehicle> vehicles = new ArrayList<>();

    private a_2 childListener = new a_2() {
        @Override
        public void a(b_2 dataSnapshot, String previousChildKey) {
            // NO-OP
        }

        @Override
        public void b(b_2 dataSnapshot, String previousChildKey) {
            // Any exception from mapping or replacing is printed and logged to Crashlytics, and
            // that update is dropped.
            try {
                if (dataSnapshot != null && dataSnapshot.a() != null) {
                    CarSharingVehicle vehicle = GsonMapper.getInstance().fromValue(dataSnapshot.a(), CarSharingVehicle.class);
                    GpsPosition position = vehicle.getGpsPosition();
                    // Vehicles without a located GPS position are skipped, and no StopEvent is
                    // posted for them.
                    if (position != null && position.getLocation() != null) {
                        replaceVehicle(vehicle);

                        // Posted as sticky, so a subscriber that registers later still receives
                        // the latest signal.
                        EventBus.getDefault().postSticky(new StopEvent());
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
            }
        }

        @Override
        public void a(b_2 dataSnapshot) {
            // NO-OP
        }

        @Override
        public void c(b_2 dataSnapshot, String previousChildKey) {
            // NO-OP
        }

        @Override
        public void a(c_2 databaseError) {
            Logger.logFirebase(databaseError.b());
        }
    };

    private n valueListener = new n() {
        @Override
        public void a(b_2 dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.a() != null) {
                Logger.logFirebase(dataSnapshot.toString());
                // Each child of the snapshot becomes one vehicle appended to vehicles without
                // clearing it first; only stop empties the list.
                for (b_2 vehicleSnapshot : dataSnapshot.d()) {
                    if(vehicleSnapshot != null) {
                        try {
                            if (vehicleSnapshot.a() != null) {
                                CarSharingVehicle vehicle = GsonMapper.getInstance().fromValue(vehicleSnapshot.a(), CarSharingVehicle.class);
                                GpsPosition position = vehicle.getGpsPosition();
                                if (position != null && position.getLocation() != null) {
                                    addVehicle(vehicle);
                                }
                            }
                        } catch (JsonSyntaxException exception) {
                            exception.printStackTrace();
                            Crashlytics.logException(exception);
                        }
                    }
                }
            }
            //signal end of data fetch
            EventBus.getDefault().postSticky(new StopEvent());
        }

        @Override
        public void a(c_2 databaseError) {

        }

    };

    /**
     * Constructor
     */
    public CarSharingVehiclesPresenter() {
        super();
    }

    private void putDistance(CarSharingVehicle vehicle, Map<CarSharingVehicle, Double> map) {
        LocationTracker locationTracker = LocationTracker.getInstance();
        // With no last known location every distance is 0.0, so a distance sort has no differing
        // values to order by.
        Double distance = locationTracker.getLastLatLng() == null ? 0.0 : locationTracker.distanceTo(vehicle.getLatlng());
        map.put(vehicle, distance);
    }

    public void start() {
        if (!initialized) {
            Logger.logFirebase("carsharingvehicles INIT");
            final String carsharingVehiclesPath = "carsharing/vehicles/";
            final String firebaseRootUrl = context.getResources().getString(R.string.firebase_endpoint);
            // The reference is built from the bundled firebase_endpoint resource plus
            // carsharing/vehicles/, not from the URL stored in SettingsPrefs.
            database = g.a().a(firebaseRootUrl +  carsharingVehiclesPath);
            FirebaseAuth.a();
            database.b(valueListener);
            database.a(childListener);
            initialized = true;
        }
    }

    public void stop() {
        Logger.logFirebase("carsharingvehicles STOP");
        if (database != null) {
            database.c(valueListener);
            database.b(childListener);
            database = null;
            vehicles.clear();
            initialized = false;
        }
    }

    private void addVehicle(CarSharingVehicle vehicle) {
        vehicles.add(vehicle);
    }

    private void replaceVehicle(CarSharingVehicle vehicle) {

        for (int i = 0; i < vehicles.size(); i++) {
            // Replaces the first vehicle with an equal id and stops; if no id matches, the update
            // is ignored.
            if (vehicles.get(i).getId() == vehicle.getId()) {
                vehicles.set(i, vehicle);
                break;
            }
        }
    }

    public List<CarSharingVehicle> getVehicles(boolean sortByDistance) {
        return filterVehicles(null, null, sortByDistance);
    }

    public List<CarSharingVehicle> getVehicles(List<Service> services, boolean sortByDistance) {
        return filterVehicles(null, services, sortByDistance);
    }

    public List<CarSharingVehicle> getVehicles(CarSharingVehicle.VehicleType vehicleType, boolean sortByDistance) {
        return filterVehicles(vehicleType, null, sortByDistance);
    }

    public List<CarSharingVehicle> getVehicles(CarSharingVehicle.VehicleType vehicleType, List<Service> services, boolean sortByDistance) {
        return filterVehicles(vehicleType, services, sortByDistance);
    }

    /**
     * Collects matches as keys of a HashMap from vehicle to distance. The unsorted result follows
     * the map's iteration order, not the list order, and vehicles that are equal by
     * equals/hashCode collapse into one entry. Example: with vehicleType T and services [S1], an
     * available T vehicle whose services are all exclusive is kept only if it lists S1. An
     * available T vehicle with any non-exclusive service is kept whatever services holds.
     */
    private List<CarSharingVehicle> filterVehicles(CarSharingVehicle.VehicleType vehicleType, List<Service> services, boolean sortByDistance) {

        List<CarSharingVehicle> carSharingVehicles = new ArrayList<>();
        Map<CarSharingVehicle, Double> distanceMap = new HashMap<>();

        for (CarSharingVehicle vehicle: vehicles) {
            if (vehicle.isAvailable()) {

                CarSharingVehicle.VehicleType vehicleTypeFromVehicle = vehicle.getVehicleType();
                if (vehicleType != null) {
                    if (!vehicleTypeFromVehicle.equals(vehicleType)) {
                        continue;
                    }
                }

                List<Service> vehicleServices = vehicle.getServices();
                // Starts true, so a vehicle with an empty service list counts as all-exclusive;
                // since contains never matches in an empty list, such a vehicle is never returned.
                boolean allExclusive = true;
                for (Service service : vehicleServices) {
                    if (!service.isExclusive()) {
                        allExclusive = false;
                        break;
                    }
                }

                // vehicles of exclusive services only show up for the selected services
                if (allExclusive) {
                    // A null services list hides every all-exclusive vehicle; the match relies on
                    // Service equality through contains.
                    if (services != null) {
                        for (Service selectedService : services) {
                            if (vehicleServices.contains(selectedService)) {
                                putDistance(vehicle, distanceMap);
                                break;
                            }
                        }
                    }
                } else {
                    putDistance(vehicle, distanceMap);
                }
            }
        }

        if (sortByDistance) {
            // The order comes from the key set of the map that MapUtils.sortByValue returns;
            // without sorting, the plain HashMap key set is used.
            carSharingVehicles.addAll(MapUtils.sortByValue(distanceMap).keySet());
        } else {
            carSharingVehicles.addAll(distanceMap.keySet());
        }

        return carSharingVehicles;
    }
}
