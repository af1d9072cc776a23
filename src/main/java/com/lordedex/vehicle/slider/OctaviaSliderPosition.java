/*
 * Slider position labelled "Octavia" that maps to the OCTAVIA vehicle type and keeps the shared
 * slider thumb icon.
 */
package com.lordedex.vehicle.slider;

import com.lordedex.model.CarSharingVehicle;

class OctaviaSliderPosition extends BaseSliderPosition {
    @Override
    public String getName() {
        return "Octavia";
    }

    @Override
    public CarSharingVehicle.VehicleType getVehicleType() {
        return CarSharingVehicle.VehicleType.OCTAVIA;
    }
}
