/*
 * Sends analytics events for the credit balance info screen through the inherited track method.
 * Each public track method picks fixed screen and element constants, and click methods also pick
 * an action constant. sendEvent and sendActionEvent turn these constants into their label strings,
 * so a view passes three arguments to track and a click passes four. One shared instance is
 * created lazily on the first getInstance call.
 */
package com.lordedex.analytics.credit;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class CreditBalanceAnalytics extends AnalyticsTracker {

    private static CreditBalanceAnalytics instance;

    private CreditBalanceAnalytics(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first caller's
     * context reaches the constructor, and contexts passed later are ignored.
     */
    public synchronized static CreditBalanceAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new CreditBalanceAnalytics(context);
        }
        return instance;
    }

    public void trackActivateClick() {
        sendActionEvent(AnalyticsEvent.CLICK, CreditScreen.CREDIT_BALANCE_INFO, CreditElement.CREDIT_BALANCE_INFO, CreditAction.ACTIVATE);
    }

    public void trackCouponCodeClick() {
        sendActionEvent(AnalyticsEvent.CLICK, CreditScreen.CREDIT_BALANCE_INFO, CreditElement.CREDIT_BALANCE_INFO, CreditAction.COUPON_CODE);
    }

    public void trackBalanceView() {
        sendEvent(AnalyticsEvent.VIEW, CreditScreen.CREDIT_BALANCE_INFO, CreditElement.CREDIT_BALANCE_INFO);
    }

    private void sendEvent(AnalyticsEvent event, CreditScreen screen, CreditElement element) {
        track(event, screen.getLabel(), element.getLabel());
    }

    private void sendActionEvent(AnalyticsEvent event, CreditScreen screen, CreditElement element, CreditAction action) {
        track(event, screen.getLabel(), element.getLabel(), action.getLabel());
    }

    /**
     * The screen and element enums each hold one constant with the same label, so both label
     * arguments of every event here read "Credit Balance Info".
     */
    private enum CreditScreen {

        CREDIT_BALANCE_INFO("Credit Balance Info");

        private String label;

        CreditScreen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private enum CreditElement {

        CREDIT_BALANCE_INFO("Credit Balance Info");

        private String label;

        CreditElement(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private enum CreditAction {

        ACTIVATE("Activate"),
        COUPON_CODE("Coupon Code");

        private String label;

        CreditAction(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
