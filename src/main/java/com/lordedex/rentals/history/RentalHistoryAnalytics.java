/*
 * Records a view and a list-row click for the rental history screen. Each public method passes
 * enum constants to a private helper that converts them to labels for the inherited
 * AnalyticsTracker.track overloads. One synchronized, lazily created instance is shared by all
 * callers.
 */
package com.lordedex.rentals.history;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class RentalHistoryAnalytics extends AnalyticsTracker {
    private static RentalHistoryAnalytics instance;

    private RentalHistoryAnalytics(Context context) {
        super(context);
    }

    /**
     * Only the first Context passed is used, since later calls return the existing instance
     * unchanged.
     */
    public static synchronized RentalHistoryAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new RentalHistoryAnalytics(context);
        }
        return instance;
    }

    public void trackView() {
        track(AnalyticsEvent.VIEW, RentalHistoryScreen.RENTAL_HISTORY, RentalHistoryElement.RENTAL_HISTORY);
    }

    /**
     * Every row reports the same fixed label "Rental History List Item"; no row position or id is
     * passed, so clicks on different rentals are recorded identically.
     */
    public void trackListItemClick() {
        trackItem(AnalyticsEvent.CLICK, RentalHistoryScreen.RENTAL_HISTORY, RentalHistoryElement.RENTAL_HISTORY, RentalHistoryListItem.RENTAL_HISTORY_LIST_ITEM);
    }

    private void track(AnalyticsEvent event, RentalHistoryScreen screen, RentalHistoryElement element) {
        track(event, screen.getLabel(), element.getLabel());
    }

    /**
     * The three enum values become three strings for the four-argument inherited track.
     */
    private void trackItem(AnalyticsEvent event, RentalHistoryScreen screen, RentalHistoryElement element, RentalHistoryListItem item) {
        track(event, screen.getLabel(), element.getLabel(), item.getLabel());
    }

    private enum RentalHistoryScreen {
        RENTAL_HISTORY("Rental History");

        private String label;

        RentalHistoryScreen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum RentalHistoryElement {
        RENTAL_HISTORY("Rental History");

        private String label;

        RentalHistoryElement(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Its label is the exact text sent as the fourth value of a list click.
     */
    private enum RentalHistoryListItem {
        RENTAL_HISTORY_LIST_ITEM("Rental History List Item");

        private String label;

        RentalHistoryListItem(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
