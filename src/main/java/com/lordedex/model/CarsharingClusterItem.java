/*
 * Wraps a vehicle as a map cluster item and caches its position plus a checksum of latitude,
 * longitude, availability and id. updateCarsharingVehicle swaps in fresh vehicle data and sets the
 * flag read by needsRefresh only when that checksum changes.
 */
package com.lordedex.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.lordedex.util.Logger;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CarsharingClusterItem implements ClusterItem {

    private CarSharingVehicle carSharingVehicle;
    private LatLng position;
    private boolean updated;

    /**
     * Stays -1 until the constructor computes the first checksum.
     */
    private int checkSum = -1;

    public CarsharingClusterItem(CarSharingVehicle carSharingVehicle) {
        this.carSharingVehicle = carSharingVehicle;
        setPosition();
        calculateCheckSum();
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public CarSharingVehicle getCarSharingVehicle() {
        return carSharingVehicle;
    }

    /**
     * Saves the old checksum before recomputing so the two can be compared. A change in fuel or
     * any other field outside the checksum leaves needsRefresh false.
     */
    public void updateCarsharingVehicle(CarSharingVehicle carSharingVehicle) {
        this.carSharingVehicle = carSharingVehicle;

        int oldCheckSum = checkSum;
        setPosition();
        calculateCheckSum();

        if (oldCheckSum != checkSum) {
            Logger.logRandom("check sum has updated for " + carSharingVehicle.getLicensePlateNumber());
            updated = true;
        } else {
            updated = false;
        }
    }

    private void setPosition() {
        position = new LatLng(carSharingVehicle.getGpsPosition().getLat(), carSharingVehicle.getGpsPosition().getLng());
    }

    public boolean needsRefresh() {
        return updated;
    }

    private void calculateCheckSum() {
        // HashCodeBuilder takes two odd seeds; only these four values feed the result.
        checkSum = new HashCodeBuilder(15, 27).
                append(carSharingVehicle.getGpsPosition().getLat()).
                append(carSharingVehicle.getGpsPosition().getLng()).
                append(carSharingVehicle.isAvailable()).
                append(carSharingVehicle.getId()).
                toHashCode();
    }
}
