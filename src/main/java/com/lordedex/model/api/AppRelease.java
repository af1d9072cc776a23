/*
 * Holds one app release entry as Gson maps it from JSON, with each enum field bound to a short
 * wire string through @SerializedName. Two static helpers work on dotted version strings such as
 * appVersion. getSemanticVersion splits one version into three integers, and compareVersions
 * orders two versions part by part. Neither helper touches instance state, and both throw
 * NumberFormatException when a part is not an integer.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

/**
  AppReleases contains data about  what releases are available for manual or automatic update.
 */
public class AppRelease {
    @Expose
    private Integer id;
    @Expose
    @SerializedName("release_date")
    private String releaseDate;
    @Expose
    @SerializedName("client_type")
    private ClientType clientType;
    @Expose
    @SerializedName("app_name")
    private AppName appName;
    @Expose
    @SerializedName("app_version")
    private String appVersion;
    @Expose
    @SerializedName("update_type")
    private UpdateType updateType;
    @Expose
    private String message;

    @Expose
    @SerializedName("app_url")
    private String appUrl;



    public static int[] getSemanticVersion(String versionString) {
        final String[] parts = versionString.split(Pattern.quote("."));
        return new int[]{Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2])};
    }
    public static int compareVersions(String version1, String version2) {
        // Returns the sign of the first differing part, or 0 when all parts match. Parts compare
        // as numbers, not as text: "1.10" against "1.9" ties at 1, then 10 beats 9, so the result
        // is positive. An empty string splits to one empty part, and parseInt then throws.
        String[] ordinals1 = version1.split("\\.");
        String[] ordinals2 = version2.split("\\.");
        int result = 0;
        // missing ordinals count as 0, e.g. "1.2" equals "1.2.0"
        int length = Math.max(ordinals1.length, ordinals2.length);
        for (int i = 0; i < length; i++) {
            Integer part1 = i < ordinals1.length ? Integer.parseInt(ordinals1[i]) : 0;
            Integer part2 = i < ordinals2.length ? Integer.parseInt(ordinals2[i]) : 0;
            // compare first non-equal ordinal number
            int diff = part1.compareTo(part2);
            if (diff != 0) {
                result = diff;
                break;
            }
        }
        return result;
    }

    /**
     * Gson maps the wire strings "iOS" and "Android" to these constants and gives null for any
     * other value, so clientType can be null.
     */
    public enum ClientType{
        @SerializedName("iOS")
        IOS,
        @SerializedName("Android")
        ANDROID
    }

    public enum AppName{
        @SerializedName("rider")
        RIDER,
        @SerializedName("driver")
        DRIVER;

    }

    /**
     * "S" maps to SUGGEST and "F" to FORCE; a missing or unknown value leaves updateType null.
     */
    public enum UpdateType{
        @SerializedName("S")
        SUGGEST,
        @SerializedName("F")
        FORCE;

    }




    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public ClientType getClientType() {return clientType;}

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }


    public AppName getAppName() {return appName;}

    public void setAppName(AppName appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {

        this.appVersion = appVersion;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public  String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }


}
