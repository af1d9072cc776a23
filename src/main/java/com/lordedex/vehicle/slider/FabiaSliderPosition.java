/*
 * Slider position labelled "Fabia" that maps to the FABIA vehicle type and keeps the shared slider
 * thumb icon.
 */
package com.lordedex.vehicle.slider;

import com.lordedex.model.CarSharingVehicle;

class FabiaSliderPosition extends BaseSliderPosition {
    @Override
    public String getName() {
        return "Fabia";
    }

    @Override
    public CarSharingVehicle.VehicleType getVehicleType() {
        return CarSharingVehicle.VehicleType.FABIA;
    }
}
