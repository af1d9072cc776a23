/*
 * Clusters car sharing vehicle markers on a GoogleMap and styles them. The constructor builds the
 * inner CarsharingMarkerRenderer and passes it to a(...). That renderer reads this instance's
 * zoomedOut, markerScale and blocked list whenever it styles items and clusters. a(CameraPosition)
 * recomputes zoomedOut and posts a ZoomChangedEvent. setMarkerScale restyles existing markers,
 * keeping the selected one at full size, and isBlocked prunes expired blocks from the caller's
 * list as it checks an id.
 */
package com.lordedex.ui.validation;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.lordedex.carsharing.omni.R;
import com.lordedex.vehicle.type.VehicleTypeFactory;
import com.lordedex.model.BlockedVehicle;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.CarsharingClusterItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import com.lordedex.ui.event.ZoomChangedEvent;
import com.lordedex.util.Logger;

import de.greenrobot.event.EventBus;

public class CarsharingClusterRenderer extends ClusterManager<CarsharingClusterItem> {

    /**
     * Scale for markers other than the selected one; it starts at 1 and is replaced by
     * setMarkerScale.
     */
    private float markerScale = 1;
    /**
     * Starts true and is overwritten by a(CameraPosition); the inner renderer's b(Cluster) returns
     * it as is.
     */
    private boolean zoomedOut = true;
    private Context context;
    /**
     * Compared by reference in setMarkerScale so that this one marker keeps scale 1.
     */
    private Marker selectedMarker;
    /**
     * Holds the caller's list itself, not a copy, so the pruning in isBlocked changes that same
     * list.
     */
    private List<BlockedVehicle> blockedVehicles;

    private CarsharingMarkerRenderer markerRenderer;

    public CarsharingClusterRenderer(Context context, GoogleMap map) {
        super(context, map);
        this.context = context;

        markerRenderer = new CarsharingMarkerRenderer(context, map, this);
        // The renderer is built with this manager before being passed to a(...), so as an inner
        // class it can read this instance's fields.
        a(markerRenderer);
    }

    // Markers are matched by position.
    public Marker findMarker(CarSharingVehicle vehicle) {

        // Scans a().b() in iteration order and returns the first match, so two vehicles at
        // identical coordinates resolve to the same marker.
        Collection<Marker> markers = a().b();

        for(Marker eachMarker : markers) {
            // Returns null when nothing matches; coordinates are compared with exact ==.
            if(vehicle.getLat() == eachMarker.b().latitude && vehicle.getLng() == eachMarker.b().longitude) {
                return eachMarker;
            }
        }

        return null;
    }

    @Override
    public void a(CameraPosition cameraPosition) {
        super.a(cameraPosition);

        // 13 is the cut-off: a cameraPosition.b of 13 gives isOut true, and 13.5 gives false.
        boolean isOut = cameraPosition.b <= 13;

        if (zoomedOut != isOut) {
            zoomedOut = isOut;
        }

        e();

        // Posted on every call with isOut, even when zoomedOut did not change, so subscribers can
        // receive repeated values.
        EventBus.getDefault().post(new ZoomChangedEvent(isOut));
    }

    public void setMarkerScale(float markerScale) {
        // Stored first so items the inner renderer styles later also pick up the new scale.
        this.markerScale = markerScale;

        // Only the selected marker in a().b() gets 1; every other marker there and in b().b() gets
        // markerScale. For example, with 0.7 the selected marker gets 1 and all others 0.7.
        for (Marker marker : a().b()) {
            if (marker == selectedMarker) {
                marker.a(1f);
            } else {
                marker.a(markerScale);
            }
        }
        for (Marker marker : b().b()) {
            marker.a(markerScale);
        }
    }

    public void setSelectedMarker(Marker marker) {
        this.selectedMarker = marker;
    }

    public void setBlockedVehicles(List<BlockedVehicle> blockedVehicles) {
        this.blockedVehicles = blockedVehicles;
    }

    // Expired entries are removed from the list while searching.
    public boolean isBlocked(int vehicleId) {

        // A null or empty list means no vehicle counts as blocked.
        if (blockedVehicles != null && !blockedVehicles.isEmpty()) {

            // Removal goes through the iterator, so the list must support Iterator.remove; an
            // unmodifiable list throws here once an expired entry is met.
            Iterator<BlockedVehicle> iterator = blockedVehicles.iterator();

            while (iterator.hasNext()) {
                BlockedVehicle eachBlockedVehicle = iterator.next();

                // getBlockedUntil must match the ISODateTimeFormat.dateTime layout, otherwise
                // parseDateTime throws IllegalArgumentException out of isBlocked.
                DateTime blockedUntilTime = ISODateTimeFormat.dateTime().parseDateTime(eachBlockedVehicle.getBlockedUntil());

                // An expired entry is dropped before its id is compared, so a block that ended one
                // second ago is removed and cannot match.
                if (blockedUntilTime.getMillis() < System.currentTimeMillis()) {
                    iterator.remove();
                } else {

                    // Returns at the first unexpired entry with a matching id, so entries after it
                    // are not pruned on that call.
                    if (eachBlockedVehicle.getVehicle() == vehicleId) {
                        if (blockedUntilTime.getMillis() > System.currentTimeMillis()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Styles cluster items and clusters from the enclosing renderer's context, zoomedOut,
     * markerScale and isBlocked, so it can only be built with an enclosing
     * CarsharingClusterRenderer.
     */
    public class CarsharingMarkerRenderer extends com.google.maps.android.a.b.b_2<CarsharingClusterItem> {

        public CarsharingMarkerRenderer(Context context, GoogleMap map,
                ClusterManager<CarsharingClusterItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected int a(int bucket) {
            // Same colour for every value of bucket.
            return context.getResources().getColor(R.color.colorPrimary);
        }

        @Override
        protected String b(int bucket) {
            // Uses the bucket number as its text, so 25 becomes "25".
            return String.valueOf(bucket);
        }

        @Override
        protected boolean b(Cluster<CarsharingClusterItem> cluster) {
            // Ignores the cluster and returns zoomedOut, giving the same answer for every cluster
            // in a given zoom state.
            return zoomedOut;
        }

        @Override
        protected int a(Cluster<CarsharingClusterItem> cluster) {
            // Returns cluster.c() unchanged as the bucket value.
            return cluster.c();
        }

        @Override
        protected void a(CarsharingClusterItem clusterItem, MarkerOptions markerOptions) {
            Logger.logMethodTag("onBeforeClusterItemRendered " + clusterItem.getCarSharingVehicle().getLicensePlateNumber());

            // The icon comes from the vehicle type that VehicleTypeFactory looks up for this
            // vehicle.
            markerOptions.icon(VehicleTypeFactory.getVehicleType(clusterItem.getCarSharingVehicle().getVehicleType())
                    .getMapIconBitmapDescriptor(context));

            // A blocked vehicle gets a(0.5f) and the others get markerScale; this isBlocked call
            // can also prune expired entries from the shared list.
            if (isBlocked(clusterItem.getCarSharingVehicle().getId())) {
                markerOptions.a(0.5f);
            } else {
                markerOptions.a(markerScale);
            }
        }

        @Override
        protected void a(Cluster<CarsharingClusterItem> cluster, MarkerOptions markerOptions) {
            Logger.logMethodTag("onBeforeClusterRendered");
            // markerScale is applied before the super call, so super.a already sees it in
            // markerOptions.
            markerOptions.a(markerScale);
            super.a(cluster, markerOptions);
        }

    }
}
