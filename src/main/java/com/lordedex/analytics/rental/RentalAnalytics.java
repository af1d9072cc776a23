/*
 * Reports a change to a rental as a FIREBASE_CHANGE event through the inherited track method,
 * using one shared instance built lazily on the first getInstance call.
 */
package com.lordedex.analytics.rental;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;
import com.lordedex.model.Rental;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RentalAnalytics extends AnalyticsTracker {
    private static RentalAnalytics instance;

    private RentalAnalytics(Context context) {
        super(context);
    }

    public synchronized static RentalAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new RentalAnalytics(context);
        }
        return instance;
    }

    public void trackRentalChange(Rental rental) {
        // The map carries one entry, keyed "Rental", whose value is the rental's fields rendered
        // by reflection.
        Map<String, String> map = new HashMap<>();
        map.put("Rental", ToStringBuilder.reflectionToString(rental));

        track(AnalyticsEvent.FIREBASE_CHANGE, map);
    }
}
