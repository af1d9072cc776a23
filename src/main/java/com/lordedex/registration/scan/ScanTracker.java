/*
 * Reports analytics for the registration scan flow across two pages, Pre-scan and Entry. The
 * Pre-scan page gets a view event and clicks on Scan Now and Membership Agreement, while the
 * Complete click is reported under the Entry page. Public methods pick fixed constants and
 * delegate to private sendEvent overloads, which pass the labels to the inherited track method.
 * One shared instance comes from getInstance.
 */
package com.lordedex.registration.scan;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class ScanTracker extends AnalyticsTracker {

    private static ScanTracker instance;

    private ScanTracker(final Context context) {
        super(context);
    }

    /**
     * Lazily builds the single instance under the class lock. The context from the first call is
     * kept and later ones are ignored.
     */
    public static synchronized ScanTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new ScanTracker(context);
        }

        return instance;
    }
    
    public void trackCompleteClick() {
        sendEvent(AnalyticsEvent.CLICK, ScanSection.REGISTRATION, ScanPage.ENTRY, ScanField.COMPLETE);
    }

    public void trackMembershipAgreementClick() {
        sendEvent(AnalyticsEvent.CLICK, ScanSection.REGISTRATION, ScanPage.PRE_SCAN, ScanField.MEMBERSHIP_AGREEMENT);
    }

    public void trackPreScanView() {
        sendEvent(AnalyticsEvent.VIEW, ScanSection.REGISTRATION, ScanPage.PRE_SCAN);
    }

    public void trackScanNowClick() {
        sendEvent(AnalyticsEvent.CLICK, ScanSection.REGISTRATION, ScanPage.PRE_SCAN, ScanField.SCAN_NOW);
    }

    private void sendEvent(final AnalyticsEvent event, final ScanSection section, final ScanPage page) {
        track(event, section.getLabel(), page.getLabel());
    }

    /**
     * trackCompleteClick, for example, sends track(CLICK, "Registration", "Entry", "Complete").
     */
    private void sendEvent(final AnalyticsEvent event, final ScanSection section, final ScanPage page, final ScanField field) {
        track(event, section.getLabel(), page.getLabel(), field.getLabel());
    }

    private enum ScanSection {

        REGISTRATION("Registration");

        private String label;

        ScanSection(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The page label sent depends on the method: only trackCompleteClick uses ENTRY, and every
     * other method uses PRE_SCAN.
     */
    private enum ScanPage {

        ENTRY("Entry"),
        PRE_SCAN("Pre-scan");

        private String label;

        ScanPage(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum ScanField {

        COMPLETE("Complete"),
        MEMBERSHIP_AGREEMENT("Membership Agreement"),
        SCAN_NOW("Scan Now");

        private String label;

        ScanField(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
