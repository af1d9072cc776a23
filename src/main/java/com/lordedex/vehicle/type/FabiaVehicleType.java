/*
 * Vehicle type with make identifier "fabia" and the inherited default map marker.
 */
package com.lordedex.vehicle.type;

class FabiaVehicleType extends BaseVehicleType {
    @Override
    public String getVehicleMakeIdentifier() {
        return "fabia";
    }
}
