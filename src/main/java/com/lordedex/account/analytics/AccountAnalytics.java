/*
 * Sends account-screen analytics events through the shared tracker base class. Each public track
 * method picks an event type plus fixed Component and Screen enums, and click methods also pick an
 * Element. The private sendEvent overloads turn those into label strings for
 * AnalyticsTracker.track. One instance is kept per process and is created on the first getInstance
 * call.
 */
package com.lordedex.account.analytics;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class AccountAnalytics extends AnalyticsTracker {

    private static AccountAnalytics instance;

    private AccountAnalytics(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two trackers; only the first
     * caller's context is used, and later context arguments are ignored.
     */
    public static synchronized AccountAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new AccountAnalytics(context);
        }
        return instance;
    }

    public void trackAccountView() {
        sendEvent(AnalyticsEvent.VIEW, Component.ACCOUNT, Screen.ACCOUNT);
    }

    public void trackForgotPasswordClick() {
        sendEvent(AnalyticsEvent.CLICK, Component.ACCOUNT, Screen.ACCOUNT, Element.FORGOT_PASSWORD);
    }

    public void trackLogoutClick() {
        sendEvent(AnalyticsEvent.CLICK, Component.ACCOUNT, Screen.ACCOUNT, Element.LOGOUT);
    }

    public void trackResendPinClick() {
        sendEvent(AnalyticsEvent.CLICK, Component.ACCOUNT, Screen.ACCOUNT, Element.RESEND_PIN);
    }

    public void trackSaveClick() {
        sendEvent(AnalyticsEvent.CLICK, Component.ACCOUNT, Screen.ACCOUNT, Element.SAVE);
    }

    private void sendEvent(AnalyticsEvent event, Component component, Screen screen) {
        track(event, component.getLabel(), screen.getLabel());
    }

    /**
     * The element label becomes the View Name property, so trackLogoutClick sends CLICK with
     * Component Name "Account", Screen Name "Account" and View Name "Logout".
     */
    private void sendEvent(AnalyticsEvent event, Component component, Screen screen, Element element) {
        track(event, component.getLabel(), screen.getLabel(), element.getLabel());
    }

    private enum Screen {
        ACCOUNT("Account");

        private String label;
        Screen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private enum Component {
        ACCOUNT("Account");

        private String label;
        Component(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * These labels are the exact strings sent as View Name, so renaming one changes the reported
     * value.
     */
    private enum Element {
        FORGOT_PASSWORD("Forgot Password"),
        LOGOUT("Logout"),
        RESEND_PIN("Resend Pin"),
        SAVE("Save"),
        UPDATE_DRIVERS_LICENSE("Update Driver's License");

        private String label;
        Element(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public void trackUpdateDriversLicenseClick() {
        sendEvent(AnalyticsEvent.CLICK, Component.ACCOUNT, Screen.ACCOUNT, Element.UPDATE_DRIVERS_LICENSE);
    }
}
