/*
 * Fixed set of analytics event kinds, each paired with a readable label string that callers can
 * send instead of the constant name.
 */
package com.lordedex.analytics.event;

public enum AnalyticsEvent {

    ACTIVITY_START ("Activity Start"),
    ACTIVITY_STOP ("Activity Stop"),
    APP_LAUNCH ("App Launch"),
    CLICK ("Click"),
    FIREBASE_CHANGE ("Firebase Change"),
    INITIAL_LOCATION ("Initial Location"),
    LOCATION_DENIED ("Location Denied"),
    LOCATION_GRANTED ("Location Granted"),
    LOGIN_FAILED ("Login Failed"),
    SUPPORT_CONTACTED ("Support Contacted"),
    VIEW ("View");

    private String label;

    AnalyticsEvent(String label) {
        this.label = label;
    }

    /**
     * Returns the text given in the constant's declaration, for example App Launch for APP_LAUNCH.
     */
    public String getLabel() {
        return label;
    }
}
