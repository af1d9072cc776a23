/*
 * Reports login screen events and links the analytics user to a customer, all through methods
 * inherited from AnalyticsTracker. Each track method pairs a fixed event kind with the LOGIN
 * screen and element constants. The click methods also pass a LoginAction, whose label becomes a
 * fourth argument. setCustomer and aliasCustomer send the customer id converted with
 * String.valueOf, so an id of 42 goes out as "42". One instance is shared, built on the first
 * getInstance call.
 */
package com.lordedex.analytics.login;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;
import com.lordedex.model.Customer;

public class LoginAnalytics extends AnalyticsTracker {

    private static LoginAnalytics instance;

    private LoginAnalytics(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation keeps the first caller's context, and every later call returns
     * that same instance whatever context it passes.
     */
    public static synchronized LoginAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new LoginAnalytics(context);
        }
        return instance;
    }

    public void trackEmailClick() {
        sendActionEvent(AnalyticsEvent.CLICK, LoginScreen.LOGIN, LoginElement.LOGIN, LoginAction.EMAIL);
    }

    public void trackForgotPasswordClick() {
        sendActionEvent(AnalyticsEvent.CLICK, LoginScreen.LOGIN, LoginElement.LOGIN, LoginAction.FORGOT_PASSWORD);
    }

    public void trackLoginClick() {
        sendActionEvent(AnalyticsEvent.CLICK, LoginScreen.LOGIN, LoginElement.LOGIN, LoginAction.LOGIN);
    }

    /**
     * Unlike the click methods, failures and views carry no action label, only the screen and
     * element labels, which are both "Login".
     */
    public void trackLoginFailed() {
        sendEvent(AnalyticsEvent.LOGIN_FAILED, LoginScreen.LOGIN, LoginElement.LOGIN);
    }

    public void trackLoginView() {
        sendEvent(AnalyticsEvent.VIEW, LoginScreen.LOGIN, LoginElement.LOGIN);
    }

    public void trackPasswordClick() {
        sendActionEvent(AnalyticsEvent.CLICK, LoginScreen.LOGIN, LoginElement.LOGIN, LoginAction.PASSWORD);
    }

    public void trackRegisterClick() {
        sendActionEvent(AnalyticsEvent.CLICK, LoginScreen.LOGIN, LoginElement.LOGIN, LoginAction.REGISTER);
    }

    /**
     * Identifies the user by the customer id as a string; customer must not be null.
     */
    public void setCustomer(Customer customer) {
        identifyUser(String.valueOf(customer.getId()));
    }

    /**
     * Aliases the current user to the customer id as a string; customer must not be null.
     */
    public void aliasCustomer(Customer customer) {
        aliasUser(String.valueOf(customer.getId()));
    }

    private void sendEvent(AnalyticsEvent event, LoginScreen screen, LoginElement element) {
        track(event, screen.getLabel(), element.getLabel());
    }

    private void sendActionEvent(AnalyticsEvent event, LoginScreen screen, LoginElement element, LoginAction action) {
        track(event, screen.getLabel(), element.getLabel(), action.getLabel());
    }

    private enum LoginScreen {

        LOGIN("Login");

        private String label;

        LoginScreen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private enum LoginElement {

        LOGIN("Login");

        private String label;

        LoginElement(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Each label is sent verbatim as the action argument, so renaming one changes the reported
     * action name; the LOGIN action is separate from the LOGIN screen and element constants,
     * although all three share the label "Login".
     */
    private enum LoginAction {

        EMAIL("Email"),
        FORGOT_PASSWORD("Forgot Password"),
        LOGIN("Login"),
        PASSWORD("Password"),
        REGISTER("Register");

        private String label;

        LoginAction(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
