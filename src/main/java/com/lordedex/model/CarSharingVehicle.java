/*
 * Models a shared vehicle from JSON and derives display values from its raw fields. The door and
 * reservation strings become enums, and the make string becomes a VehicleType by substring match
 * against each type's make identifier. The picture URL falls back to the configured API endpoint
 * when no absolute URL is given. The map position is built lazily from the nested GPS location and
 * cached in latlng. equals and hashCode cover the same fields, including that cached position and
 * the services list.
 */
package com.lordedex.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordedex.carsharing.omni.R;
import com.lordedex.vehicle.type.VehicleTypeFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CarSharingVehicle {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("vehicle_pic")
    private String vehiclePic;
    @Expose
    @SerializedName("vehicle_pic_absolute_url")
    private String vehiclePicAbsoluteUrl;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("lng")
    private Double lng;
    @Expose
    @SerializedName("vehicle_make")
    private String vehicleMake;
    @Expose
    @SerializedName("license_plate_number")
    private String licensePlateNumber;
    @Expose
    @SerializedName("is_available")
    private boolean available;
    @Expose
    @SerializedName("fuel_percentage")
    private Double fuelPercentage;
    @Expose
    @SerializedName("door_status")
    private String doorStatus;
    @Expose
    @SerializedName("battery_level")
    private Double batteryLevel;
    @Expose
    @SerializedName("reservation_status")
    private String reservationStatus;
    /**
     * Starts as an empty list, so a response without "services" yields an empty list rather than
     * null.
     */
    @SerializedName("services")
    private List<Service> services = new ArrayList<>();
    /**
     * This is a primitive, so an absent key leaves 0.0.
     */
    @SerializedName("remaining_mileage")
    private double remainingMileage;
    @SerializedName("gpsposition")
    private GpsPosition gpsPosition;
    /**
     * Not annotated; getLatlng fills it from gpsPosition and then reuses it.
     */
    private LatLng latlng;

    /**
     * Compares field by field: id, availability and remaining mileage first, then each nullable
     * field, where two nulls count as equal. Double.compare treats NaN as equal to NaN and 0.0 as
     * different from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        CarSharingVehicle that = (CarSharingVehicle) o;

        if (id != that.id) return false;
        if (available != that.available) return false;
        if (Double.compare(that.remainingMileage, remainingMileage) != 0) return false;
        if (vehiclePic != null ? !vehiclePic.equals(that.vehiclePic) : that.vehiclePic != null)
            return false;
        if (vehiclePicAbsoluteUrl != null ? !vehiclePicAbsoluteUrl.equals(that.vehiclePicAbsoluteUrl) : that.vehiclePicAbsoluteUrl != null)
            return false;
        if (lat != null ? !lat.equals(that.lat) : that.lat != null) return false;
        if (lng != null ? !lng.equals(that.lng) : that.lng != null) return false;
        if (vehicleMake != null ? !vehicleMake.equals(that.vehicleMake) : that.vehicleMake != null)
            return false;
        if (licensePlateNumber != null ? !licensePlateNumber.equals(that.licensePlateNumber) : that.licensePlateNumber != null)
            return false;
        if (fuelPercentage != null ? !fuelPercentage.equals(that.fuelPercentage) : that.fuelPercentage != null)
            return false;
        if (batteryLevel != null ? !batteryLevel.equals(that.batteryLevel) : that.batteryLevel != null)
            return false;
        if (doorStatus != null ? !doorStatus.equals(that.doorStatus) : that.doorStatus != null)
            return false;
        if (reservationStatus != null ? !reservationStatus.equals(that.reservationStatus) : that.reservationStatus != null)
            return false;
        if (gpsPosition != null ? !gpsPosition.equals(that.gpsPosition) : that.gpsPosition != null)
            return false;
        if (latlng != null ? !latlng.equals(that.latlng) : that.latlng != null) return false;
        return !(services != null ? !services.equals(that.services) : that.services != null);

    }

    public int getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    /**
     * Delegates to the static make lookup, so the type is recomputed from vehicleMake on every
     * call.
     */
    public VehicleType getVehicleType() {
        return CarSharingVehicle.getVehicleType(getVehicleMake());
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public Double getFuelPercentage() {
        return fuelPercentage;
    }

    public Double getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Only a doorStatus equal to "locked", ignoring case, gives LOCKED; any other text, such as
     * "open", gives UNLOCKED. doorStatus must be set, since it is dereferenced directly.
     */
    public DoorStatus getDoorStatus() {
        return doorStatus.equalsIgnoreCase("locked") ? DoorStatus.LOCKED : DoorStatus.UNLOCKED;
    }

    public boolean isAvailable() {
        return available;
    }

    public GpsPosition getGpsPosition() {
        return gpsPosition;
    }

    public double getRemainingMileage() {
        return remainingMileage;
    }

    /**
     * The first call builds latlng; later calls return that same object even if gpsPosition
     * changes.
     */
    public LatLng getLatlng() {
        if (latlng == null) {
            setLatLng();
        }

        return latlng;
    }

    /**
     * Reads the coordinates from gpsPosition's location, so both gpsPosition and its location must
     * be present.
     */
    private void setLatLng() {
        latlng = new LatLng(gpsPosition.getLocation().getLat(), gpsPosition.getLocation().getLng());
    }

    /**
     * Maps the reservation status to a vehicle status; an empty or unrecognized status gives NONE.
     */
    public VehicleStatus getVehicleStatus() {

        VehicleStatus result = VehicleStatus.NONE;

        // Null and empty are checked first so the equalsIgnoreCase calls below are never made on
        // null. Note that "booked parked" includes a space.
        if ((reservationStatus == null) || reservationStatus.equalsIgnoreCase("")) {
            result = VehicleStatus.NONE;
        } else if (reservationStatus.equalsIgnoreCase("free")) {
            result = VehicleStatus.AVAILABLE;
        } else if (reservationStatus.equalsIgnoreCase("reserved")) {
            result = VehicleStatus.RESERVED;
        } else if (reservationStatus.equalsIgnoreCase("booked")) {
            result = VehicleStatus.BOOKED;
        } else if (reservationStatus.equalsIgnoreCase("booked parked")) {
            result = VehicleStatus.BOOKEDPARKED;
        }

        return result;
    }

    /**
     * Uses the absolute URL when it has more than one character; otherwise joins the api_endpoint
     * string resource with the relative vehiclePic.
     */
    public String getPic(Context context) {
        String pic;

        if ((vehiclePicAbsoluteUrl != null) && (vehiclePicAbsoluteUrl.length() > 1)) {
            pic = vehiclePicAbsoluteUrl;
        } else {
            String apiEndpoint = context.getResources().getString(R.string.api_endpoint);
            // Only one trailing slash is dropped, and vehiclePic is appended unchanged, so any
            // separator has to come from vehiclePic itself.
            if (apiEndpoint.endsWith("/")) {
                apiEndpoint = apiEndpoint.substring(0, apiEndpoint.length() - 1);
            }
            pic = apiEndpoint + vehiclePic;
        }

        return pic;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * Mixes the same fields as equals in a multiply-by-31 chain, with nulls contributing 0, so
     * equal vehicles get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (vehiclePic != null ? vehiclePic.hashCode() : 0);
        result = 31 * result + (vehiclePicAbsoluteUrl != null ? vehiclePicAbsoluteUrl.hashCode() : 0);
        result = 31 * result + (lat != null ? lat.hashCode() : 0);
        result = 31 * result + (lng != null ? lng.hashCode() : 0);
        result = 31 * result + (vehicleMake != null ? vehicleMake.hashCode() : 0);
        result = 31 * result + (licensePlateNumber != null ? licensePlateNumber.hashCode() : 0);
        result = 31 * result + (fuelPercentage != null ? fuelPercentage.hashCode() : 0);
        result = 31 * result + (batteryLevel != null ? batteryLevel.hashCode() : 0);
        result = 31 * result + (doorStatus != null ? doorStatus.hashCode() : 0);
        result = 31 * result + (reservationStatus != null ? reservationStatus.hashCode() : 0);
        result = 31 * result + (available ? 1 : 0);
        result = 31 * result + (gpsPosition != null ? gpsPosition.hashCode() : 0);
        // Folds the 64 bits of the mileage into an int by XORing the high and low halves, matching
        // the bit-level equality that Double.compare uses.
        long mileageBits = Double.doubleToLongBits(remainingMileage);
        result = 31 * result + (int) (mileageBits ^ (mileageBits >>> 32));
        result = 31 * result + (latlng != null ? latlng.hashCode() : 0);
        result = 31 * result + (services != null ? services.hashCode() : 0);
        return result;
    }

    public enum VehicleStatus {
        NONE,
        AVAILABLE,
        RESERVED,
        BOOKEDPARKED,
        BOOKED
    }

    public enum DoorStatus {
        LOCKED,
        UNLOCKED
    }

    /**
     * The make lookup in this class yields only UNKNOWN, CITIGO, FABIA, OCTAVIA or RAPID; it never
     * returns BMW, BMW_I or MINI.
     */
    public enum VehicleType {
        UNKNOWN, BMW, BMW_I, MINI, CITIGO, FABIA, OCTAVIA, RAPID
    }

    /**
     * Tests CITIGO, FABIA, OCTAVIA and RAPID in that order and returns the first match. A make
     * containing two identifiers therefore gets the earlier type, and no match gives UNKNOWN.
     */
    private static VehicleType getVehicleType(String vehicleMake) {
        if (matches(vehicleMake, VehicleType.CITIGO)) {
            return VehicleType.CITIGO;
        } else if (matches(vehicleMake, VehicleType.FABIA)) {
            return VehicleType.FABIA;
        } else if (matches(vehicleMake, VehicleType.OCTAVIA)) {
            return VehicleType.OCTAVIA;
        } else if (matches(vehicleMake, VehicleType.RAPID)) {
            return VehicleType.RAPID;
        }
        return VehicleType.UNKNOWN;
    }

    /**
     * Does a case-insensitive substring test of the factory's make identifier against the make.
     * commons-lang returns false when either string is null, so a null make ends up as UNKNOWN.
     */
    private static boolean matches(String vehicleMake, VehicleType vehicleType) {
        return StringUtils.containsIgnoreCase(vehicleMake, VehicleTypeFactory.getVehicleType(vehicleType).getVehicleMakeIdentifier());
    }
}
