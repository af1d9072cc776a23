/*
 * Sends analytics events for the registration Mail Access Card page: a view of the page, and
 * clicks on the card itself, Skip and Use Driver's License. Public methods choose fixed section,
 * page and field constants. Private sendEvent overloads convert them to labels and pass them to
 * the inherited track method, with or without a field label. Callers obtain one shared instance
 * through getInstance.
 */
package com.lordedex.registration.mailaccess;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class MailAccessCardTracker extends AnalyticsTracker {

    private static MailAccessCardTracker instance;

    private MailAccessCardTracker(final Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards. The lock
     * keeps concurrent first calls from building two, and the context from the first call is the
     * one kept.
     */
    public static synchronized MailAccessCardTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new MailAccessCardTracker(context);
        }

        return instance;
    }

    public void trackMailAccessCardView() {
        sendEvent(AnalyticsEvent.VIEW, MailAccessCardSection.REGISTRATION, MailAccessCardPage.MAIL_ACCESS_CARD);
    }

    public void trackMailAccessCardClick() {
        sendEvent(AnalyticsEvent.CLICK, MailAccessCardSection.REGISTRATION, MailAccessCardPage.MAIL_ACCESS_CARD, MailAccessCardField.MAIL_ACCESS_CARD);
    }

    public void trackSkipClick() {
        sendEvent(AnalyticsEvent.CLICK, MailAccessCardSection.REGISTRATION, MailAccessCardPage.MAIL_ACCESS_CARD, MailAccessCardField.SKIP);
    }

    private void sendEvent(final AnalyticsEvent event, final MailAccessCardSection section, final MailAccessCardPage page) {
        track(event, section.getLabel(), page.getLabel());
    }

    /**
     * trackSkipClick, for example, reaches track(CLICK, "Registration", "Mail Access Card",
     * "Skip").
     */
    private void sendEvent(final AnalyticsEvent event, final MailAccessCardSection section, final MailAccessCardPage page, final MailAccessCardField field) {
        track(event, section.getLabel(), page.getLabel(), field.getLabel());
    }

    public void trackUseDriversLicenseClick() {
        sendEvent(AnalyticsEvent.CLICK, MailAccessCardSection.REGISTRATION, MailAccessCardPage.MAIL_ACCESS_CARD, MailAccessCardField.USE_DRIVERS_LICENSE);
    }

    private enum MailAccessCardSection {

        REGISTRATION("Registration");

        private String label;

        MailAccessCardSection(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    private enum MailAccessCardPage {

        MAIL_ACCESS_CARD("Mail Access Card");

        private String label;

        MailAccessCardPage(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * MAIL_ACCESS_CARD here and in MailAccessCardPage share the label "Mail Access Card", so a
     * card click carries that text as both its page and its field.
     */
    private enum MailAccessCardField {

        MAIL_ACCESS_CARD("Mail Access Card"),
        SKIP("Skip"),
        USE_DRIVERS_LICENSE("Use Driver's License");

        private String label;

        MailAccessCardField(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
