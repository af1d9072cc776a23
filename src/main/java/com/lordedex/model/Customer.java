/*
 * Holds a customer profile read from JSON, plus a Rental and a License stored in fields that have
 * no JSON name. The derived checks build on these. hasBooking needs a rental that reports itself
 * booked. The two report checks combine the Jumio fields with the license's report and
 * verification state.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a customer.
 */
public class Customer {

    @Expose
    private User user;
    @Expose
    private int id;
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("full_name")
    private String fullName;
    @Expose
    private boolean verified;
    @SerializedName("pin_number")
    private String pinNumber;
    @SerializedName("mailing_address")
    private PlatformLocation mailingAddress;
    @SerializedName("mailing_address_needed")
    private boolean mailingAddressNeeded;
    @SerializedName("mailing_address_display")
    private String mailingAddressDisplay;
    @SerializedName("services")
    private List<Service> services = new ArrayList<>();
    @SerializedName("has_valid_cc")
    private boolean validCc;
    @SerializedName("is_jumio_verified")
    private boolean jumioVerified;
    @SerializedName("jumio_report_created_at")
    private String jumioReportCreatedAt;
    /**
     * Unlike services, this has no default list, so it can be null when the key is absent.
     */
    @SerializedName("blocked_vehicles")
    private List<BlockedVehicle> blockedVehicles;
    /**
     * This is a primitive, so an absent key reads as 0.
     */
    @SerializedName("last_signed_tos_version")
    private int lastSignedTosVersion;

    /**
     * Set through setRental; hasRental and hasBooking read it.
     */
    private Rental rental;
    private License license;

    public User getUser() {
        return user;
    }

    public int getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public License getLicense() {
        return license;
    }

    public PlatformLocation getMailingAddress() {
        return mailingAddress;
    }

    public boolean isValidCc() {
        return validCc;
    }

    public Rental getRental() {
        return rental;
    }

    public void setRental(Rental rental) {
        this.rental = rental;
    }

    /**
     * True exactly when a rental has been set.
     */
    public boolean hasRental() {
        return getRental() != null ? true : false;
    }

    /**
     * hasRental is checked first so isBooked is never called on a null rental.
     */
    public boolean hasBooking() {
        return hasRental() && getRental().isBooked();
    }

    public List<BlockedVehicle> getBlockedVehicles() {
        return blockedVehicles;
    }

    public boolean isMailingAddressNeeded() {
        return mailingAddressNeeded;
    }

    public int getLastSignedTosVersion() {
        return lastSignedTosVersion;
    }

    public String getMailingAddressDisplay() {
        return mailingAddressDisplay;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * Returns false without a license. Otherwise it is true while either the Jumio report time or
     * the license's completion time is missing. For example, a license with jumioReportCreatedAt
     * set and getReportCompletedAt() null gives true.
     */
    public boolean reportsInProgress() {
        return (license != null) && ((jumioReportCreatedAt == null) || (license.getReportCompletedAt() == null));
    }

    /**
     * Needs the Jumio flag and a verified license; a missing license or verified flag gives false.
     */
    public boolean reportsVerified() {
        // Uses Boolean.TRUE.equals so the license flag is compared without unboxing.
        return jumioVerified && (license != null) && Boolean.TRUE.equals(license.getLicenseVerified());
    }
}
