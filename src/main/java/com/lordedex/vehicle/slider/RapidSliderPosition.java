/*
 * Slider position labelled "Rapid" that maps to the RAPID vehicle type and keeps the shared slider
 * thumb icon.
 */
package com.lordedex.vehicle.slider;

import com.lordedex.model.CarSharingVehicle;

class RapidSliderPosition extends BaseSliderPosition {
    @Override
    public String getName() {
        return "Rapid";
    }

    @Override
    public CarSharingVehicle.VehicleType getVehicleType() {
        return CarSharingVehicle.VehicleType.RAPID;
    }
}
