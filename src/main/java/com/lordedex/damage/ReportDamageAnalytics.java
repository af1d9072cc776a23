/*
 * Records view and click analytics for the damage-report screen through the inherited
 * AnalyticsTracker.track overloads. Callers take the one shared instance from getInstance and then
 * call a public trackX method. That method hands enum constants to a private helper, which turns
 * them into label strings and forwards them: three labels for a view, four for a click. The screen
 * and element labels are the same for every event here, so only the item label tells the clicks
 * apart.
 */
package com.lordedex.damage;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class ReportDamageAnalytics extends AnalyticsTracker {
    /**
     * Built on the first getInstance call and then reused. The Context given first is the one
     * passed to the superclass, and later contexts are ignored.
     */
    private static ReportDamageAnalytics instance;

    private ReportDamageAnalytics(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * trackers.
     */
    public static synchronized ReportDamageAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new ReportDamageAnalytics(context);
        }
        return instance;
    }

    /**
     * A view has no item, so it sends only the screen and element labels through the
     * three-argument track instead of trackItem.
     */
    public void trackReportDamageView() {
        track(AnalyticsEvent.VIEW, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE);
    }

    public void trackBackClick() {
        trackItem(AnalyticsEvent.CLICK, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE, DamageReportItem.BACK);
    }

    public void trackReportDamageClick() {
        trackItem(AnalyticsEvent.CLICK, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE, DamageReportItem.REPORT_DAMAGE);
    }

    public void trackFrontClick() {
        trackItem(AnalyticsEvent.CLICK, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE, DamageReportItem.FRONT);
    }

    public void trackDriversSideClick() {
        trackItem(AnalyticsEvent.CLICK, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE, DamageReportItem.DRIVERS_SIDE);
    }

    public void trackPassengersSideClick() {
        trackItem(AnalyticsEvent.CLICK, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE, DamageReportItem.PASSENGERS_SIDE);
    }

    public void trackTopClick() {
        trackItem(AnalyticsEvent.CLICK, DamageReportScreen.REPORT_DAMAGE, DamageReportElement.REPORT_DAMAGE, DamageReportItem.TOP);
    }

    /**
     * Maps the enum constants to their labels. The inner call resolves to the inherited String
     * overload because the arguments are now strings.
     */
    private void track(AnalyticsEvent event, DamageReportScreen screen, DamageReportElement element) {
        track(event, screen.getLabel(), element.getLabel());
    }

    /**
     * Same mapping with a fourth item label; for example, trackTopClick sends CLICK with "Report
     * Damage", "Report Damage" and "Top".
     */
    private void trackItem(AnalyticsEvent event, DamageReportScreen screen, DamageReportElement element, DamageReportItem item) {
        track(event, screen.getLabel(), element.getLabel(), item.getLabel());
    }

    private enum DamageReportScreen {
        REPORT_DAMAGE("Report Damage");

        private String label;

        DamageReportScreen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum DamageReportElement {
        REPORT_DAMAGE("Report Damage");

        private String label;

        DamageReportElement(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each label is the exact text sent with the event, so editing a label changes what gets
     * recorded, while renaming a constant does not.
     */
    private enum DamageReportItem {
        BACK("Back"), REPORT_DAMAGE("Report Damage"), FRONT("Front"),
        DRIVERS_SIDE("Driver's Side"), PASSENGERS_SIDE("Passenger's Side"), TOP("Top");

        private String label;

        DamageReportItem(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
