/*
 * Holds one license record as Gson reads it from JSON. Each field is filled from the snake_case
 * key named in its @SerializedName, and the getters and setters only read and write those fields
 * with no checks or conversion. Dates and times stay as the raw strings from the payload, the
 * mailing address is a nested PlatformLocation object, and the verification flag is a Boolean so
 * that it can be absent.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

public class License {

    @SerializedName("mvr_id")
    private String mvrId;

    @SerializedName("license_number")
    private String licenseNumber;

    /**
     * Kept as the string sent in the payload; nothing here parses or checks its format, and the
     * same holds for both report timestamps.
     */
    @SerializedName("license_expiry_date")
    private String licenseExpiryDate;

    @SerializedName("license_issued_state")
    private String licenseIssuedState;

    /**
     * Filled from a nested JSON object under license_mailing_address, and stays null when that key
     * is missing or null.
     */
    @SerializedName("license_mailing_address")
    private PlatformLocation licenseMailingAddress;

    @SerializedName("report_created_at")
    private String reportCreatedAt;

    @SerializedName("report_completed_at")
    private String reportCompletedAt;

    @SerializedName("candidate_id")
    private String candidateId;

    /**
     * A boxed Boolean rather than a boolean, so a missing key leaves null, which callers must tell
     * apart from false.
     */
    @SerializedName("is_license_verified")
    private Boolean licenseVerified;

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getLicenseExpiryDate() {
        return licenseExpiryDate;
    }

    public void setLicenseExpiryDate(String licenseExpiryDate) {
        this.licenseExpiryDate = licenseExpiryDate;
    }

    public String getLicenseIssuedState() {
        return licenseIssuedState;
    }

    public void setLicenseIssuedState(String licenseIssuedState) {
        this.licenseIssuedState = licenseIssuedState;
    }

    public Boolean getLicenseVerified() {
        return licenseVerified;
    }

    public void setLicenseVerified(Boolean licenseVerified) {
        this.licenseVerified = licenseVerified;
    }

    public String getReportCreatedAt() {
        return reportCreatedAt;
    }

    public void setReportCreatedAt(String reportCreatedAt) {
        this.reportCreatedAt = reportCreatedAt;
    }

    public String getReportCompletedAt() {
        return reportCompletedAt;
    }

    public void setReportCompletedAt(String reportCompletedAt) {
        this.reportCompletedAt = reportCompletedAt;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public String getMvrId() {
        return mvrId;
    }

    public void setMvrId(String mvrId) {
        this.mvrId = mvrId;
    }

    public PlatformLocation getLicenseMailingAddress() {
        return licenseMailingAddress;
    }

    public void setLicenseMailingAddress(PlatformLocation licenseMailingAddress) {
        this.licenseMailingAddress = licenseMailingAddress;
    }

}
