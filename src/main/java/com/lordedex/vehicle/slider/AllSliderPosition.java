/*
 * Slider position labelled "All"; unlike the other positions, it returns null rather than a
 * vehicle type.
 */
package com.lordedex.vehicle.slider;

import com.lordedex.model.CarSharingVehicle;

class AllSliderPosition extends BaseSliderPosition {
    @Override
    public String getName() {
        return "All";
    }

    @Override
    public CarSharingVehicle.VehicleType getVehicleType() {
        return null;
    }
}
