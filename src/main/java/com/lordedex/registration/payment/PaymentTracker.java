/*
 * Records analytics for the registration Payment page: a page view, plus clicks on Next and Scan
 * Card. Each public method passes fixed enum constants to a private sendEvent overload, which maps
 * them to their labels and calls the inherited track method. The view overload sends no field
 * label. One lazily built instance is shared.
 */
package com.lordedex.registration.payment;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class PaymentTracker extends AnalyticsTracker {

    private static PaymentTracker instance;

    private PaymentTracker(final Context context) {
        super(context);
    }

    /**
     * Synchronized so that simultaneous first calls build a single instance. After that the stored
     * instance is returned and the context argument is not used.
     */
    public static synchronized PaymentTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new PaymentTracker(context);
        }

        return instance;
    }

    public void trackNextClick() {
        sendEvent(AnalyticsEvent.CLICK, PaymentSection.REGISTRATION, PaymentPage.PAYMENT, PaymentField.NEXT);
    }

    public void trackPaymentView() {
        sendEvent(AnalyticsEvent.VIEW, PaymentSection.REGISTRATION, PaymentPage.PAYMENT);
    }

    public void trackScanCardClick() {
        sendEvent(AnalyticsEvent.CLICK, PaymentSection.REGISTRATION, PaymentPage.PAYMENT, PaymentField.SCAN_CARD);
    }

    private void sendEvent(final AnalyticsEvent event, final PaymentSection section, final PaymentPage page) {
        track(event, section.getLabel(), page.getLabel());
    }

    /**
     * trackScanCardClick, for example, becomes track(CLICK, "Registration", "Payment", "Scan
     * Card").
     */
    private void sendEvent(final AnalyticsEvent event, final PaymentSection section, final PaymentPage page, final PaymentField field) {
        track(event, section.getLabel(), page.getLabel(), field.getLabel());
    }

    private enum PaymentSection {

        REGISTRATION("Registration");

        private String label;

        PaymentSection(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    private enum PaymentPage {

        PAYMENT("Payment");

        private String label;

        PaymentPage(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * These labels are the literal values passed to track, so editing one changes what the
     * matching click reports.
     */
    private enum PaymentField {

        NEXT("Next"),
        SCAN_CARD("Scan Card");

        private String label;

        PaymentField(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
