/*
 * Holds the authToken and firebaseToken values and their expiry times as Gson maps them from JSON.
 * The expiries stay plain strings, so any time comparison is left to callers. Each field is null
 * when its key is absent.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Authentication {

    @Expose
    @SerializedName("auth_token")
    private String authToken;
    @Expose
    @SerializedName("auth_token_expiry")
    private String authTokenExpiry;

    /**
     * Gson reads this field from the key new_firebase_token, not from a key matching the field
     * name. Because the field is private, renaming it is a local change, but editing the
     * annotation changes which JSON value fills it.
     */
    @Expose
    @SerializedName("new_firebase_token")
    private String firebaseToken;

    @Expose
    @SerializedName("firebase_token_expiry")
    private String firebaseTokenExpiry;


    public String getAuthTokenExpiry() {
        return authTokenExpiry;
    }

    public void setAuthTokenExpiry(String authTokenExpiry) {
        this.authTokenExpiry = authTokenExpiry;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getFirebaseTokenExpiry() {
        return firebaseTokenExpiry;
    }

    public void setFirebaseTokenExpiry(String firebaseTokenExpiry) {
        this.firebaseTokenExpiry = firebaseTokenExpiry;
    }

}
