/*
 * Carries one car sharing vehicle, set at construction and returned by getVehicle.
 */
package com.lordedex.ui.event;

import com.lordedex.model.CarSharingVehicle;

public class VehicleEvent {
    private CarSharingVehicle vehicle;

    public VehicleEvent(CarSharingVehicle vehicle) {
        this.vehicle = vehicle;
    }

    public CarSharingVehicle getVehicle() {
        return vehicle;
    }
}
