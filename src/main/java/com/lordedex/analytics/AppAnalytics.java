/*
 * Tracks app-wide events through a single, lazily created AnalyticsTracker subclass: app launch,
 * activity start and stop, and an initial latitude and longitude. These events carry no component
 * or screen names, only their own properties.
 */
package com.lordedex.analytics;

import android.app.Activity;
import android.content.Context;

import com.lordedex.analytics.event.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class AppAnalytics extends AnalyticsTracker {

    private static AppAnalytics instance;

    private AppAnalytics(Context context) {
        super(context);
    }

    public static synchronized AppAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new AppAnalytics(context);
        }
        return instance;
    }

    public void trackActivityStart(Activity activity) {
        Map<String, String> properties = new HashMap<>();
        // Only the simple class name is sent, so activities with the same name in different
        // packages report the same value.
        properties.put("Class Name", activity.getClass().getSimpleName());
        track(AnalyticsEvent.ACTIVITY_START, properties);
    }

    public void trackActivityStop(Activity activity) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Class Name", activity.getClass().getSimpleName());
        track(AnalyticsEvent.ACTIVITY_STOP, properties);
    }

    public void trackAppLaunch() {
        track(AnalyticsEvent.APP_LAUNCH);
    }

    public void trackInitialLocation(double latitude, double longitude) {
        Map<String, String> properties = new HashMap<>();
        // Coordinates are sent as String.valueOf text, so 52.52 becomes "52.52".
        properties.put("Latitude", String.valueOf(latitude));
        properties.put("Longitude", String.valueOf(longitude));
        track(AnalyticsEvent.INITIAL_LOCATION, properties);
    }
}
