/*
 * Describes a slider entry by its name, vehicle type and int icon.
 */
package com.lordedex.model;

public interface ISliderPosition {

    String getName();

    CarSharingVehicle.VehicleType getVehicleType();

    int getSliderIcon();
}
