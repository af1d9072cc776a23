/*
 * Slider position labelled "Citigo" that maps to the CITIGO vehicle type and keeps the shared
 * slider thumb icon.
 */
package com.lordedex.vehicle.slider;

import com.lordedex.model.CarSharingVehicle;

class CitigoSliderPosition extends BaseSliderPosition {
    @Override
    public String getName() {
        return "Citigo";
    }

    @Override
    public CarSharingVehicle.VehicleType getVehicleType() {
        return CarSharingVehicle.VehicleType.CITIGO;
    }
}
