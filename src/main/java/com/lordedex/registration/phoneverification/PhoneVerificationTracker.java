/*
 * Reports analytics for the registration Phone Number Verification page: a page view, and clicks
 * on Resend and Verify. Public methods select fixed section, page and field constants and delegate
 * to private sendEvent overloads. Those overloads convert the constants to label strings and call
 * the inherited track method, adding a field label only for clicks. All callers share one instance
 * from getInstance.
 */
package com.lordedex.registration.phoneverification;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class PhoneVerificationTracker extends AnalyticsTracker {

    private static PhoneVerificationTracker instance;

    private PhoneVerificationTracker(final Context context) {
        super(context);
    }

    /**
     * Builds the instance on the first call only, under the class lock, so concurrent callers
     * cannot create two. The first context is kept and later ones are ignored.
     */
    public static synchronized PhoneVerificationTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new PhoneVerificationTracker(context);
        }

        return instance;
    }

    public void trackPhoneNumberVerificationView() {
        sendEvent(AnalyticsEvent.VIEW, PhoneVerificationSection.REGISTRATION, PhoneVerificationPage.PHONE_NUMBER_VERIFICATION);
    }

    public void trackResendClick() {
        sendEvent(AnalyticsEvent.CLICK, PhoneVerificationSection.REGISTRATION, PhoneVerificationPage.PHONE_NUMBER_VERIFICATION, PhoneVerificationField.RESEND);
    }

    public void trackVerifyClick() {
        sendEvent(AnalyticsEvent.CLICK, PhoneVerificationSection.REGISTRATION, PhoneVerificationPage.PHONE_NUMBER_VERIFICATION, PhoneVerificationField.VERIFY);
    }

    private void sendEvent(final AnalyticsEvent event, final PhoneVerificationSection section, final PhoneVerificationPage page) {
        track(event, section.getLabel(), page.getLabel());
    }

    /**
     * trackVerifyClick, for example, results in track(CLICK, "Registration", "Phone Number
     * Verification", "Verify").
     */
    private void sendEvent(final AnalyticsEvent event, final PhoneVerificationSection section, final PhoneVerificationPage page, final PhoneVerificationField field) {
        track(event, section.getLabel(), page.getLabel(), field.getLabel());
    }

    private enum PhoneVerificationSection {

        REGISTRATION("Registration");

        private String label;

        PhoneVerificationSection(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    private enum PhoneVerificationPage {

        PHONE_NUMBER_VERIFICATION("Phone Number Verification");

        private String label;

        PhoneVerificationPage(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Labels are sent verbatim, so any change here alters the value reported for that button.
     */
    private enum PhoneVerificationField {

        RESEND("Resend"),
        VERIFY("Verify");

        private String label;

        PhoneVerificationField(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
