/*
 * Records a view and an email-receipt click for the rental history details screen. It turns enum
 * constants into label strings and passes them to the inherited AnalyticsTracker.track overloads.
 * getInstance hands out one shared instance, and both public methods go through the private track
 * or trackItem helper.
 */
package com.lordedex.rentals.details;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class RentalDetailsAnalytics extends AnalyticsTracker {
    private static RentalDetailsAnalytics instance;

    private RentalDetailsAnalytics(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation: the first Context passed reaches the superclass constructor, and
     * later ones are ignored.
     */
    public static synchronized RentalDetailsAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new RentalDetailsAnalytics(context);
        }
        return instance;
    }

    public void trackView() {
        track(AnalyticsEvent.VIEW, RentalDetailsScreen.RENTAL_HISTORY_DETAILS, RentalDetailsElement.RENTAL_HISTORY_DETAILS);
    }

    /**
     * Sends CLICK with "Rental History Details" as both screen and element label and "Email
     * Receipt" as the fourth label.
     */
    public void trackEmailReceiptClick() {
        trackItem(AnalyticsEvent.CLICK, RentalDetailsScreen.RENTAL_HISTORY_DETAILS, RentalDetailsElement.RENTAL_HISTORY_DETAILS, RentalDetailsAction.EMAIL_RECEIPT);
    }

    private void track(AnalyticsEvent event, RentalDetailsScreen screen, RentalDetailsElement element) {
        track(event, screen.getLabel(), element.getLabel());
    }

    /**
     * The fourth argument is an action enum rather than an item enum, but it is forwarded the same
     * way, as its label string.
     */
    private void trackItem(AnalyticsEvent event, RentalDetailsScreen screen, RentalDetailsElement element, RentalDetailsAction action) {
        track(event, screen.getLabel(), element.getLabel(), action.getLabel());
    }

    private enum RentalDetailsScreen {
        RENTAL_HISTORY_DETAILS("Rental History Details");

        private String label;

        RentalDetailsScreen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum RentalDetailsElement {
        RENTAL_HISTORY_DETAILS("Rental History Details");

        private String label;

        RentalDetailsElement(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The label text is what gets recorded, so changing it changes the reported value.
     */
    private enum RentalDetailsAction {
        EMAIL_RECEIPT("Email Receipt");
        
        private String label;

        RentalDetailsAction(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
