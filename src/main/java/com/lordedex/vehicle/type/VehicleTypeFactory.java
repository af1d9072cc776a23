/*
 * Hands out one IVehicleType object per vehicle type enum value, building it on the first request
 * and reusing it afterwards.
 */
package com.lordedex.vehicle.type;

import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.IVehicleType;

import java.util.HashMap;
import java.util.Map;

public class VehicleTypeFactory {

    private static final Map<CarSharingVehicle.VehicleType, IVehicleType> vehicleTypeCache = new HashMap<>();

    public static IVehicleType getVehicleType(CarSharingVehicle.VehicleType vehicleType) {
        // A null type is rejected here with a descriptive IllegalArgumentException; without this
        // check, the switch statement would throw a NullPointerException on null.
        if (vehicleType == null) {
            throw new IllegalArgumentException("To receive a concrete vehicle type, must pass in a valid VehicleType");
        }
        IVehicleType iVehicleType = vehicleTypeCache.get(vehicleType);
        // On a cache miss, the switch picks the concrete class; any enum value without its own
        // case gets a DefaultVehicleType, which is then cached under that value.
        if (iVehicleType == null) {
            switch (vehicleType) {
                case BMW:
                    iVehicleType = new BmwVehicleType();
                    break;

                case BMW_I:
                    iVehicleType = new BmwIVehicleType();
                    break;

                case MINI:
                    iVehicleType = new MiniVehicleType();
                    break;

                case CITIGO:
                    iVehicleType = new CitigoVehicleType();
                    break;

                case FABIA:
                    iVehicleType = new FabiaVehicleType();
                    break;

                case OCTAVIA:
                    iVehicleType = new OctaviaVehicleType();
                    break;

                case RAPID:
                    iVehicleType = new RapidVehicleType();
                    break;

                default:
                    iVehicleType = new DefaultVehicleType();
                    break;
            }

            // Caching makes later calls return the same object, so calling getVehicleType(FABIA)
            // twice yields a single FabiaVehicleType instance.
            vehicleTypeCache.put(vehicleType, iVehicleType);
        }

        return iVehicleType;
    }
}
