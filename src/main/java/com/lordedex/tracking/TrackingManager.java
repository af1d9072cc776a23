/*
 * Sends analytics events for the payment screen through the AnalyticsTracker parent. The public
 * methods pick fixed Screen, Action and Element constants, and the private overloads turn them
 * into label strings before calling the parent's track. Callers therefore never pass raw labels. A
 * synchronized getInstance keeps one tracker per process, built from the first Context passed.
 */
package com.lordedex.tracking;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class TrackingManager extends AnalyticsTracker {

    private static TrackingManager instance;

    private TrackingManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the Context passed on later
     * calls is ignored.
     */
    public static synchronized TrackingManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrackingManager(context);
        }

        return instance;
    }

    public void trackPaymentView() {
        track(AnalyticsEvent.VIEW, Screen.PAYMENT, Action.PAYMENT);
    }

    public void trackUpdateCardClick() {
        track(AnalyticsEvent.CLICK, Screen.PAYMENT, Action.PAYMENT, Element.UPDATE_CARD);
    }

    private void track(AnalyticsEvent analyticsEvent, Screen screen, Action action) {
        track(analyticsEvent, screen.getLabel(), action.getLabel());
    }

    private void track(AnalyticsEvent analyticsEvent, Screen screen, Action action, Element element) {
        track(analyticsEvent, screen.getLabel(), action.getLabel(), element.getLabel());
    }

    /**
     * Each constant's label is the exact string sent with the event, so changing a label changes
     * the recorded analytics data.
     */
    private enum Screen {
        PAYMENT("Payment");

        private String label;

        Screen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum Action {
        PAYMENT("Payment");

        private String label;

        Action(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum Element {
        UPDATE_CARD("Update Card");

        private String label;

        Element(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
