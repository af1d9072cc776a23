/*
 * Base for analytics trackers that forwards events and user identity to a MixpanelTracker.
 * Subclasses call the protected track overloads, which fill in nulls and an empty map and funnel
 * into trackEvent to build each event's property map. identifyUser and aliasUser pass straight
 * through. Every call is guarded by the ENABLED constant, and the MixpanelTracker is created only
 * when that constant is set.
 */
package com.lordedex.analytics;

import android.content.Context;

import com.lordedex.analytics.event.AnalyticsEvent;
import com.lordedex.analytics.mixpanel.MixpanelTracker;
import com.lordedex.carsharing.omni.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsTracker {

    private static final boolean ENABLED = true;

    private MixpanelTracker mixpanel;

    protected AnalyticsTracker(Context context) {
        if (ENABLED) {
            String token = context.getString(R.string.mixpanel_token);
            mixpanel = new MixpanelTracker(context, token);
        }
    }

    private void trackEvent(AnalyticsEvent event, String componentName, String screenName,
                            String viewName, Map<String, String> properties) {
        String name = event.getLabel();

        // A new map is built for each event. Component Name and Screen Name are always put, even
        // as null from the shorter overloads, while View Name is added only when present.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Component Name", componentName);
        eventProperties.put("Screen Name", screenName);
        if (viewName != null) {
            eventProperties.put("View Name", viewName);
        }
        // Caller properties go in last, so a key matching one above overrides it; properties must
        // not be null, since HashMap.putAll throws on null.
        eventProperties.putAll(properties);

        mixpanel.trackEvent(name, eventProperties);
    }

    protected void track(AnalyticsEvent event) {
        if (ENABLED) {
            trackEvent(event, null, null, null, Collections.<String, String>emptyMap());
        }
    }

    protected void track(AnalyticsEvent event, Map<String, String> properties) {
        if (ENABLED) {
            trackEvent(event, null, null, null, properties);
        }
    }

    protected void track(AnalyticsEvent event, String componentName, String screenName) {
        if (ENABLED) {
            trackEvent(event, componentName, screenName, null, Collections.<String, String>emptyMap());
        }
    }

    protected void track(AnalyticsEvent event, String componentName, String screenName, String viewName) {
        if (ENABLED) {
            trackEvent(event, componentName, screenName, viewName, Collections.<String, String>emptyMap());
        }
    }

    protected void track(AnalyticsEvent event, String componentName, String screenName, String viewName, Map<String, String> properties) {
        if (ENABLED) {
            trackEvent(event, componentName, screenName, viewName, properties);
        }
    }

    protected void identifyUser(String userId) {
        if (ENABLED) {
            mixpanel.identifyUser(userId);
        }
    }

    protected void aliasUser(String userId) {
        if (ENABLED) {
            mixpanel.alias(userId);
        }
    }
}
