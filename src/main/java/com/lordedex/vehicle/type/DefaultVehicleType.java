/*
 * Fallback vehicle type with a null make identifier and the inherited default marker.
 */
package com.lordedex.vehicle.type;

class DefaultVehicleType extends BaseVehicleType {
    @Override
    public String getVehicleMakeIdentifier() {
        return null;
    }
}
