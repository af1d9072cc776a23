/*
 * Converts lengths with fixed factors; for example, 100 m gives 328.084 ft and 0.1 km, and 10
 * miles gives 16.09 km.
 */
package com.lordedex.util;

public class UnitConverter {
    public static double metersToFeet(double meters) {
        double conversionFactor = 3.28084;
        return meters * conversionFactor;
    }

    public static double metersToKilometers(double meters) {
        return meters / 1000d;
    }

    public static double milesToKilometers(double miles) {
        return miles * 1.609;
    }
}
