/*
 * Sends analytics events and user identity to Mixpanel. Each public method fetches the MixpanelAPI
 * instance for the stored application context and token and then calls it. trackEvent first turns
 * a string map into a JSONObject. A JSON failure surfaces as the unchecked AnalyticsException, so
 * callers need no checked handling.
 */
package com.lordedex.analytics.mixpanel;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.lordedex.analytics.exception.AnalyticsException;

public final class MixpanelTracker {

    /**
     * Names of People profile properties this tracker writes; USER_ID maps to the property key
     * Customer ID.
     */
    private enum UserIdProperty {

        USER_ID("Customer ID");

        private final String value;

        UserIdProperty(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    private final Context context;
    private final String token;

    public MixpanelTracker(Context context, String token) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held by the tracker.
        this.context = context.getApplicationContext();
        this.token = token;
    }

    public final void trackEvent(String eventName, Map<String, String> properties) throws AnalyticsException {
        try {
            MixpanelAPI mixpanelApi = MixpanelAPI.getInstance(context, token);
            mixpanelApi.track(eventName, toJson(properties));
        } catch (JSONException e) {
            throw new AnalyticsException(e);
        }
    }

    /**
     * properties must be non-null because entrySet is called on it; a JSONException from put is
     * passed up to trackEvent.
     */
    private JSONObject toJson(Map<String, String> properties) throws JSONException {
        Set<Map.Entry<String, String>> entries = properties.entrySet();
        JSONObject json = new JSONObject();
        // Each entry becomes one string property, and an entry with a null value leaves no key in
        // the JSON.
        for (Map.Entry<String, String> entry : entries) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    public final void identifyUser(String userId) {
        MixpanelAPI mixpanelApi = MixpanelAPI.getInstance(context, token);
        // The same id is set for event tracking and for the People profile, and it is then stored
        // as the Customer ID profile property.
        mixpanelApi.identify(userId);
        MixpanelAPI.People people = mixpanelApi.getPeople();
        people.identify(userId);
        people.set(UserIdProperty.USER_ID.getValue(), userId);
    }

    public final void alias(String userId) {
        MixpanelAPI mixpanelApi = MixpanelAPI.getInstance(context, token);
        mixpanelApi.alias(userId, null);
    }

}
