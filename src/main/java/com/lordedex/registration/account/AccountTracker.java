/*
 * Reports user activity on the registration Account page to analytics: one view event, and click
 * events for the email, password, phone number and Next controls. Each public method picks fixed
 * enum constants and passes them to one of two private sendEvent overloads. Those overloads turn
 * the constants into label strings and hand them to the inherited track method; the view event
 * carries no field label. A single instance is created lazily and shared.
 */
package com.lordedex.registration.account;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class AccountTracker extends AnalyticsTracker {

    private static AccountTracker instance;
    
    private AccountTracker(final Context context) {
        super(context);
    }

    /**
     * Lazily creates the shared instance on the first call. It is synchronized so that two threads
     * cannot both see null and build two instances. Only the first caller's context reaches the
     * superclass, and later contexts are ignored.
     */
    public static synchronized AccountTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new AccountTracker(context);
        }

        return instance;
    }

    public void trackEmailClick() {
        sendEvent(AnalyticsEvent.CLICK, AccountSection.REGISTRATION, AccountPage.ACCOUNT, AccountField.EMAIL);
    }

    public void trackNextClick() {
        sendEvent(AnalyticsEvent.CLICK, AccountSection.REGISTRATION, AccountPage.ACCOUNT, AccountField.NEXT);
    }

    public void trackPasswordClick() {
        sendEvent(AnalyticsEvent.CLICK, AccountSection.REGISTRATION, AccountPage.ACCOUNT, AccountField.PASSWORD);
    }

    public void trackPhoneNumberClick() {
        sendEvent(AnalyticsEvent.CLICK, AccountSection.REGISTRATION, AccountPage.ACCOUNT, AccountField.PHONE_NUMBER);
    }

    public void trackAccountView() {
        sendEvent(AnalyticsEvent.VIEW, AccountSection.REGISTRATION, AccountPage.ACCOUNT);
    }

    private void sendEvent(final AnalyticsEvent event, final AccountSection section, final AccountPage page) {
        track(event, section.getLabel(), page.getLabel());
    }

    /**
     * For example, trackEmailClick ends here as track(CLICK, "Registration", "Account", "Email").
     */
    private void sendEvent(final AnalyticsEvent event, final AccountSection section, final AccountPage page, final AccountField field) {
        track(event, section.getLabel(), page.getLabel(), field.getLabel());
    }

    private enum AccountSection {

        REGISTRATION("Registration");

        private String label;

        private AccountSection(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    private enum AccountPage {

        ACCOUNT("Account");

        private String label;

        private AccountPage(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The labels are the exact strings passed to track, so renaming one changes the value reported
     * for that click.
     */
    private enum AccountField {

        EMAIL("Email"),
        NEXT("Next"),
        PASSWORD("Password"),
        PHONE_NUMBER("Phone Number");

        private String label;

        private AccountField(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
